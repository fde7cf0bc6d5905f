/*
 * Shows cell meetings as rows, each with a weekday title and a start time, and passes a meeting to
 * the share callback when its row's share button is pressed. Rows are inflated through view
 * binding. The holder keeps the title, time and share button, so binding only sets text and a
 * listener. The start time uses the pattern from the hora_format string resource and is printed in
 * UTC.
 */
package com.jalrevio.old.activities.celula.reuniao

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.commons.extension.mapIntToDiaPluralAbreviado
import com.jalrevio.old.R
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.databinding.ItemReuniaoCelulaBinding
import java.text.SimpleDateFormat
import java.util.TimeZone

class ReuniaoAdapter(
    val context: Context,
    val reunioes: List<ReuniaoCelula>,
    val compartilharClickListener: (ReuniaoCelula) -> Unit)
    : RecyclerView.Adapter<ReuniaoAdapter.ReuniaoViewHolder>() {

    /**
     * Caching these bound views lets each bind set text directly on them.
     */
    class ReuniaoViewHolder(itemView:  ItemReuniaoCelulaBinding) : RecyclerView.ViewHolder(itemView.root) {
        val titulo = itemView.titulo
        val dataHora = itemView.dataHora
        val btnCompartilhar = itemView.btnCompartilhar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReuniaoViewHolder {
        return ReuniaoViewHolder(
            ItemReuniaoCelulaBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return reunioes.size
    }

    override fun onBindViewHolder(holder: ReuniaoViewHolder, position: Int) {
        val reuniao = reunioes[position]
        holder.titulo.text = reuniao.diaDaSemana.mapIntToDiaPluralAbreviado(context).toString()
        // With no start time, the time text is emptied, as the holder may have shown another's.
        if (reuniao.horarioInicio != null) {
            val sdf = SimpleDateFormat(context.getString(R.string.hora_format))
            // With UTC set, the stored time prints without a shift to the device zone, so a value
            // at 19:00 UTC always prints as 19:00.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            holder.dataHora.text = StringBuilder().append(sdf.format(reuniao.horarioInicio)).toString()
        } else holder.dataHora.text = ""

        // The listener is replaced on every bind, so a recycled holder shares the meeting it now
        // shows.
        holder.btnCompartilhar.setOnClickListener {
            compartilharClickListener(reuniao)
        }
    }
}
