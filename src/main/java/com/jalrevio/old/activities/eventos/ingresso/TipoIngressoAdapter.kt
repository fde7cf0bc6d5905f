/*
 * Shows an event's ticket types in a RecyclerView and lets the user pick a quantity of each with
 * +/- buttons, reporting every change through the ingressosAtualizados callback. onBindViewHolder
 * fills the price, fee label, unavailable overlay, info button and exclusive-content label, and
 * configuraBotoes sets the quantity controls and status texts from the sale flags. A click changes
 * quantidadeComprar directly on the TipoIngresso objects of the given list, redraws only that
 * row's controls through atualizaBotoesIntocado, and passes the same list to the callback. The
 * info button opens a dialog with the ticket's detalhes.
 */
package com.jalrevio.old.activities.eventos.ingresso

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalrevio.commons.extension.formataDataDisponibilidade
import com.jalrevio.old.R
import com.jalrevio.old.common.prettyPrice
import com.jalrevio.old.databinding.DialogInformacoesIngressoBinding
import com.jalrevio.old.databinding.ItemTipoIngressoBinding

import org.jetbrains.anko.alert

/**
 * The adapter holds no copy of tiposIngressos, so the quantities the user picks live in the
 * caller's own TipoIngresso objects; mostrarTaxa only controls whether the fee label may appear.
 */
class TipoIngressoAdapter(val context: Context, val tiposIngressos: List<TipoIngresso>, val mostrarTaxa: Boolean, val ingressosAtualizados: (ingressos: List<TipoIngresso>) -> Unit) :
        RecyclerView.Adapter<TipoIngressoAdapter.TipoIngressoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipoIngressoViewHolder {
        // The binding is inflated with the parent for layout params but not attached, since
        // RecyclerView attaches item views itself.
        ItemTipoIngressoBinding.inflate(LayoutInflater.from(context), parent, false)
                .let {
                    return TipoIngressoViewHolder(it)
                }
    }

    override fun getItemCount() = tiposIngressos.size


    override fun onBindViewHolder(holder: TipoIngressoViewHolder, position: Int) {
        val ingresso = tiposIngressos[position]

        ingresso.let {
            holder.tipo.text = it.descricao
            holder.preco.text = it.valor?.let { preco -> preco.prettyPrice(context) }
            // The fee label needs both a positive price and mostrarTaxa, so a null, zero or
            // negative valor hides it even when mostrarTaxa is true.
            holder.taxa.visibility = if ((it.valor ?: 0F) > 0F && mostrarTaxa) View.VISIBLE else View.GONE
            configuraBotoes(it, holder)

            // Elvis binds tighter than <=, so this reads (valor ?: 0F) <= 0F: a null or
            // non-positive price replaces the text set above with the free label.
            if(ingresso.valor ?: 0F <= 0F) {
                holder.preco.text = context.getString(R.string.evento_valor_gratis)
            }

            // The overlay uses ingressoIndisponivel, so it also covers a row whose chosen quantity
            // has reached its limit.
            holder.layer.visibility = if (ingressoIndisponivel(it)) View.VISIBLE else View.GONE

            // Android sends no clicks to a disabled view, so the enabled states set by
            // atualizaBotoesIntocado are what keep quantidadeComprar between 0 and
            // quantidadePodeComprar.
            holder.btnAdd.setOnClickListener {
                ingresso.quantidadeComprar++
                atualizaBotoesIntocado(ingresso, holder)
                // The whole list goes to the callback, not just this ticket, so the receiver can
                // recompute totals over every type.
                ingressosAtualizados.invoke(tiposIngressos)
            }
            holder.btnRemover.setOnClickListener {
                ingresso.quantidadeComprar--
                atualizaBotoesIntocado(ingresso, holder)
                ingressosAtualizados.invoke(tiposIngressos)
            }

            // The info button is shown only for non-blank detalhes, so a row with none has no
            // button to tap.
            if (!it.detalhes.isNullOrEmpty()) {
                holder.btnInfo.setOnClickListener {
                    showDialogInfo(info = ingresso.detalhes, holder = holder)
                }
                holder.btnInfo.visibility = View.VISIBLE
            } else {
                holder.btnInfo.visibility = View.GONE
            }

            if (it.flagPossuiConteudo) {
                holder.possuiConteudo.visibility = View.VISIBLE
            } else {
                holder.possuiConteudo.visibility = View.GONE
            }
        }
    }

    /**
     * True when sale is closed, the chosen quantity has reached the limit, or the ticket is sold
     * out; for example quantidadeComprar 2 with quantidadePodeComprar 2 gives true even while sale
     * is open.
     */
    private fun ingressoIndisponivel(ingresso: TipoIngresso): Boolean {
        return (!ingresso.flagVendaDisponivel
                || (ingresso.quantidadeComprar >= ingresso.quantidadePodeComprar)
                || ingresso.flagEsgotado)
    }

    private fun configuraBotoes(ingresso: TipoIngresso, holder: TipoIngressoViewHolder) {
        // The quantity and +/- show only while sale is open; a recycled holder may have shown them.
        listOf(holder.labelQuantidade, holder.quantidade, holder.btnRemover, holder.btnAdd).forEach { it.visibility = View.GONE }
        // Branches are checked in order: sale open, then sold out, then expired, then not yet
        // open, so a ticket marked both sold out and expired gets the sold-out tag.
        if (ingresso.flagVendaDisponivel) {
            if (ingresso.quantidadeComprar == 0) {
                holder.btnRemover.isEnabled = false
                // 102 of 255 is 40% opacity, the look used for a disabled button.
                holder.btnRemover.imageAlpha = 102
            } else {
                holder.btnRemover.isEnabled = true
                holder.btnRemover.imageAlpha = 255
            }
            // Reaching quantidadePodeComprar disables + and shows the sold-out tag instead of the
            // end-date note.
            if (ingresso.quantidadeComprar >= ingresso.quantidadePodeComprar) {
                holder.btnAdd.isEnabled = false
                holder.btnAdd.imageAlpha = 102
                holder.tag.visibility = View.VISIBLE
                holder.tag.apply {
                    visibility = View.VISIBLE
                    text = context.getString(R.string.evento_ingressos_esgotado)
                }
                holder.obs.visibility = View.GONE
            } else {
                holder.btnAdd.isEnabled = true
                holder.btnAdd.imageAlpha = 255

                holder.tag.visibility = View.GONE
            }
            holder.labelQuantidade.visibility = View.VISIBLE
            holder.quantidade.visibility = View.VISIBLE
            holder.btnRemover.visibility = View.VISIBLE
            holder.btnAdd.visibility = View.VISIBLE
            holder.quantidade.text = ingresso.quantidadeComprar.toString()

            // The end-date note is shown only when dataFimPublicacao is neither null nor empty.
            if (!ingresso.dataFimPublicacao.isNullOrEmpty()) {
                holder.obs.apply {
                    visibility = View.VISIBLE
                    text = context.getString(R.string.evento_ingressos_disponivel_ate, ingresso.dataFimPublicacaoString(context))
                }
            } else {
                holder.obs.visibility = View.GONE
            }
        } else if (ingresso.flagEsgotado) {
            holder.tag.apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.evento_ingressos_esgotado)
            }
            holder.obs.visibility = View.GONE
        } else if(ingresso.expirado()) {
            holder.tag.apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.evento_ingressos_expirado)
            }
            holder.obs.visibility = View.GONE
        } else {
            holder.tag.visibility = View.GONE
            // For a ticket not yet on sale, the note gives the start date; with no start date the
            // row shows neither tag nor note.
            if (ingresso.dataInicioPublicacao != null && ingresso.dataInicioPublicacao != "") {
                holder.obs.apply {
                    visibility = View.VISIBLE
                    text = context.getString(R.string.evento_ingressos_disponivel_em,
                            context.getString(R.string.disponivel_a_partir_de), ingresso.dataInicioPublicacao.formataDataDisponibilidade(context))
                }
            } else {
                holder.obs.visibility = View.GONE
            }
        }
    }

    /**
     * Runs after a +/- click to redraw just this row. Unlike configuraBotoes, it does not hide the
     * controls first, and in the sale-open branch it hides the status tag even when the limit is
     * reached.
     */
    private fun atualizaBotoesIntocado(ingresso: TipoIngresso, holder: TipoIngressoViewHolder) {
        if (ingresso.flagVendaDisponivel) {
            if (ingresso.quantidadeComprar == 0) {
                holder.btnRemover.isEnabled = false
                holder.btnRemover.imageAlpha = 102
            } else {
                holder.btnRemover.isEnabled = true
                holder.btnRemover.imageAlpha = 255
            }
            if (ingresso.quantidadeComprar >= ingresso.quantidadePodeComprar) {
                holder.btnAdd.isEnabled = false
                holder.btnAdd.imageAlpha = 102
            } else {
                holder.btnAdd.isEnabled = true
                holder.btnAdd.imageAlpha = 255
            }
            holder.labelQuantidade.visibility = View.VISIBLE
            holder.quantidade.visibility = View.VISIBLE
            holder.btnRemover.visibility = View.VISIBLE
            holder.btnAdd.visibility = View.VISIBLE
            holder.quantidade.text = ingresso.quantidadeComprar.toString()
            // The tag is hidden even at the limit, so the sold-out tag set by configuraBotoes
            // disappears after a click and returns only on the next bind.
            holder.tag.visibility = View.GONE

            if (!ingresso.dataFimPublicacao.isNullOrEmpty()) {
                holder.obs.apply {
                    visibility = View.VISIBLE
                    text = context.getString(R.string.evento_ingressos_disponivel_ate, ingresso.dataFimPublicacaoString(context))
                }
            } else {
                holder.obs.visibility = View.GONE
            }
        } else if (ingresso.flagEsgotado) {
            holder.tag.apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.evento_ingressos_esgotado)
            }
            holder.obs.visibility = View.GONE
        } else if(ingresso.expirado()) {
            holder.tag.apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.evento_ingressos_expirado)
            }
            holder.obs.visibility = View.GONE
        } else {
            holder.tag.visibility = View.GONE
            if (ingresso.dataInicioPublicacao != null && ingresso.dataInicioPublicacao != "") {
                holder.obs.apply {
                    visibility = View.VISIBLE
                    text = context.getString(R.string.evento_ingressos_disponivel_em,
                            context.getString(R.string.disponivel_a_partir_de), ingresso.dataInicioPublicacao.formataDataDisponibilidade(context))
                }
            } else {
                holder.obs.visibility = View.GONE
            }
        }
    }

    /**
     * The item root is given only as the parent for layout params; the dialog's content view is
     * the inflated layout, built by Anko's alert.
     */
    private fun showDialogInfo(info: String?, holder: TipoIngressoViewHolder) {
        DialogInformacoesIngressoBinding
                .inflate(LayoutInflater.from(context), holder.binding.root, false)
                .let { view ->
                    val di = context.alert { customView = view.root }.show()

                    // The text is set after show(); the view is the dialog's own content, so the
                    // change appears at once.
                    view.informacoes.text = info

                    // The finish button only closes the dialog and changes no ticket data.
                    view.btnFinalizar.setOnClickListener {
                        di.dismiss()
                    }
                }
    }

    /**
     * Caches the item's views once per holder so that binding does not have to look them up again.
     */
    class TipoIngressoViewHolder(itemView: ItemTipoIngressoBinding) : RecyclerView.ViewHolder(itemView.root) {
        val tipo: TextView = itemView.titulo
        val preco: TextView = itemView.preco
        val labelQuantidade: TextView = itemView.labelQuantidade
        val quantidade: TextView = itemView.quantidade
        val btnAdd: ImageView = itemView.btnAdd
        val btnRemover: ImageView = itemView.btnRemove
        val obs: TextView = itemView.obs
        val layer: View = itemView.layer
        val taxa: TextView = itemView.taxa
        val btnInfo: ImageView = itemView.btnInfo
        val tag: TextView = itemView.tagStatus
        val possuiConteudo: TextView = itemView.labelConteudoExclusivo

        /**
         * The binding is kept so showDialogInfo can use its root as the parent when it inflates
         * the dialog layout.
         */
        val binding = itemView
    }

}
