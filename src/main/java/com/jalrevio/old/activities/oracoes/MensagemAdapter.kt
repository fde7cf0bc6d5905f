/*
 * Binds each comment's author name and text to a row, inflating every row with a single inflater
 * made from the given context.
 */
package com.jalrevio.old.activities.oracoes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.prayer.databinding.ItemMensagemOracaoBinding

/** The comments of a prayer request, in the list's order; a null list shows none. */
class MensagemAdapter(
    context: Context,
    private val mensagens: List<Mensagem>?
) : RecyclerView.Adapter<MensagemAdapter.ViewHolder>() {

    /**
     * Made once from the context rather than from each parent.
     */
    private val inflater = LayoutInflater.from(context)

    class ViewHolder(val binding: ItemMensagemOracaoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemMensagemOracaoBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! cannot fail: a null list gives a count of zero, so no row is ever bound.
        val mensagem = mensagens!![position]
        holder.binding.nomeMensagem.text = mensagem.nome
        holder.binding.textoMensagem.text = mensagem.mensagem
    }

    override fun getItemCount() = mensagens?.size ?: 0
}
