/*
 * Binds each ticket to a row: the holder's name, and a type line that is wrapped in the
 * awaiting-payment string when the ticket is still to be paid. The edit button shows only when
 * onEditar is given. The adapter reads the public ingressos list directly, so whoever changes that
 * list must also notify the adapter.
 */
package com.jalrevio.old.activities.eventos.ingresso

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R
import com.jalrevio.old.databinding.ItemIngressoBinding

/**
 * The member's tickets: holder, type and, for a ticket still to be paid, that status. With
 * onEditar each row has a button that hands over the ticket and its position.
 */
class IngressosAdapter(
    val ingressos: MutableList<Ingresso>,
    private val onEditar: ((Ingresso, Int) -> Unit)? = null
) : RecyclerView.Adapter<IngressosAdapter.IngressoViewHolder>() {

    class IngressoViewHolder(val binding: ItemIngressoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IngressoViewHolder(ItemIngressoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = ingressos.size

    override fun onBindViewHolder(holder: IngressoViewHolder, position: Int) {
        val ingresso = ingressos[position]
        val context = holder.binding.root.context
        holder.binding.utilizador.text = ingresso.utilizador
        // Example: a ticket with status AGUARDANDO_PAGAMENTO and no type description still gets
        // the string, with "" in place of the description.
        holder.binding.tipo.text = if (ingresso.status == "AGUARDANDO_PAGAMENTO")
            context.getString(R.string.evento_ingresso_aguardando, ingresso.descricaoTipoIngresso ?: "")
        else ingresso.descricaoTipoIngresso
        holder.binding.btnEditar.visibility = if (onEditar == null) View.GONE else View.VISIBLE
        // The position is read at click time, so it follows moves made since binding; after a
        // removal it can be RecyclerView.NO_POSITION (-1).
        holder.binding.btnEditar.setOnClickListener { onEditar?.invoke(ingresso, holder.adapterPosition) }
    }
}
