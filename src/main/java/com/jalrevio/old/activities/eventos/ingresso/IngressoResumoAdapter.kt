/*
 * Shows a ticket purchase summary in a RecyclerView with one row per ticket type. The constructor
 * groups the incoming tickets by type into a map that keeps first-seen order. Each bind looks up
 * the group at its position and shows the type description, the joined user names, a
 * count-and-price line and an info button that opens a dialog with the type's details. The fee
 * label is shown or hidden on every row by the same constructor flag.
 */
package com.jalrevio.old.activities.eventos.ingresso

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R
import com.jalrevio.old.common.prettyPrice
import com.jalrevio.old.databinding.DialogInformacoesIngressoBinding
import com.jalrevio.old.databinding.ItemIngressoResumoBinding
import org.jetbrains.anko.alert

class IngressoResumoAdapter(
        val context: Context,
        val ingressosComprar: List<IngressoRecieved>,
        val mostrarLabelTaxa: Boolean
) : RecyclerView.Adapter<IngressoResumoAdapter.IngressoResumoViewHolder>() {

    // Tickets grouped by ticket type, in insertion order
    private val map = mutableMapOf<Int, MutableList<IngressoRecieved>>()

    /**
     * Runs once at construction, so later changes to ingressosComprar do not reach the rows.
     */
    init {
        ingressosComprar.forEach {
            if (map.containsKey(it.idTipoIngresso)) {
                map[it.idTipoIngresso]?.add(it)
            } else {
                map[it.idTipoIngresso] = mutableListOf(it)
            }
        }
    }

    class IngressoResumoViewHolder(itemView: ItemIngressoResumoBinding) :
            RecyclerView.ViewHolder(itemView.root) {

        val tipoIngresso = itemView.titulo
        val utilizadores = itemView.utilizadores
        val valor = itemView.valor
        val taxa = itemView.taxa
        val btnInfo = itemView.btnInfo
        val binding = itemView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngressoResumoViewHolder {
        val binding = ItemIngressoResumoBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        )
        return IngressoResumoViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Tickets of types 5, 5 and 7 give two rows.
        return map.size
    }

    override fun onBindViewHolder(holder: IngressoResumoViewHolder, position: Int) {
        // mutableMapOf keeps insertion order, so elementAt(position) maps position 0 to the first
        // type seen; each lookup walks the key set.
        val ingressosRecieved = map[map.keys.elementAt(position)] ?: arrayListOf()

        // All tickets in a group share one type, so the first one supplies the type data.
        val ingressoRecieved = if (ingressosRecieved.isNotEmpty()) ingressosRecieved[0] else null
        val tipoIngresso = ingressoRecieved?.tipoIngresso

        holder.tipoIngresso.text = tipoIngresso?.descricao


        val detalhes = tipoIngresso?.detalhes
        holder.utilizadores.text = SpannableString(
                context.getString(
                        R.string.evento_ticket_utilizador,
                        ingressosRecieved.map { it.utilizador }
                                .joinToString()
                )
        ).apply {
            // Colours only the text after the first colon; with no colon indexOf returns -1 and
            // the span starts at 0, colouring the whole text.
            setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    indexOf(":") + 1,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Three tickets give "3x - " followed by the formatted unit price, not a total.
        holder.valor.text = ingressosRecieved.size
            .toString()
            .let {
                "${it}x - ${tipoIngresso?.valor.prettyPrice(context)}"
            }

        when {
            // Rows are recycled, so each branch sets the visibility explicitly rather than relying
            // on the layout default.
            tipoIngresso == null || detalhes.isNullOrEmpty() -> holder.btnInfo.visibility = View.GONE
            else -> {
                holder.btnInfo.setOnClickListener { showDialogInfo(detalhes, holder) }
                holder.btnInfo.visibility = View.VISIBLE

            }
        }

        holder.taxa.visibility = when (mostrarLabelTaxa) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    private fun showDialogInfo(info: String?, holder: IngressoResumoViewHolder) {
        val binding = DialogInformacoesIngressoBinding.inflate(
                LayoutInflater.from(context),
                holder.binding.root,
                false
        )
        val di = context.alert {
            customView = binding.root
        }.show()

        binding.informacoes.text = info

        // The dialog closes only through this button or the system's normal dismissal.
        binding.btnFinalizar.setOnClickListener {
            di.dismiss()
        }
    }
}
