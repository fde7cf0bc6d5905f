/*
 * Lists upcoming services with their title and when-text. It also defines quando, which
 * CultosMainPagerAdapter uses too. With recorrenciaShow set, quando takes the weekday name from
 * the dias_semana array at index diaSemana and appends horario; 1 and "19:30" give the array's
 * second entry followed by "19:30". Otherwise quando formats data, giving an empty string when
 * data is null.
 */
package com.jalrevio.cults

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.cults.databinding.ItemProximoAoVivoBinding

/** The upcoming services: a recurring one on the weekday of its recorrenciaShow, a one-off on its date. */
class ProximosAoVivoAdapter(private val context: Context, private val cultos: List<Culto>) :
    RecyclerView.Adapter<ProximosAoVivoAdapter.Holder>() {

    class Holder(val binding: ItemProximoAoVivoBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inflates with the adapter's own context, not attached to the parent; the RecyclerView adds
     * the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemProximoAoVivoBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = cultos.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val culto = cultos[position]
        holder.binding.proximoTitulo.text = culto.titulo
        // quando indexes dias_semana by diaSemana, so the array must hold an entry for every value
        // from 0 to 6.
        holder.binding.proximoQuando.text = culto.quando(context)
    }
}

/** When the service is: the weekday of its recorrenciaShow and its time, or its one-off date. */
fun Culto.quando(context: Context): String = recorrenciaShow?.let {
    "${context.resources.getStringArray(R.array.dias_semana)[it.diaSemana]} ${horario.orEmpty()}"
} ?: data?.formatShownDateTime(context).orEmpty()
