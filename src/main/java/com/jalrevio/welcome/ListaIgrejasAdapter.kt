/*
 * Lists churches (Cliente items) in a RecyclerView and reports a tapped church through
 * ChurchAdapterInterface. ListAdapter uses DiffCallback to match items by id and to redraw only
 * those whose equality check fails. Each holder shows name, address and distance text, hiding the
 * distance row when no distance was calculated.
 */
package com.jalrevio.welcome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.welcome.databinding.CardListaIgrejaBinding

class ListaIgrejasAdapter(val churchAdapterInterface: ChurchAdapterInterface) :
    ListAdapter<Cliente, ListaIgrejasAdapter.IgrejasViewHolder>(DiffCallback()) {

    /**
     * Same id means the same row; a change to any other compared field only triggers a rebind of
     * that row.
     */
    class DiffCallback : DiffUtil.ItemCallback<Cliente>() {
        override fun areItemsTheSame(oldItem: Cliente, newItem: Cliente): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Cliente, newItem: Cliente): Boolean {
            return oldItem == newItem
        }
    }

    interface ChurchAdapterInterface {
        fun recyclerSelectChurchItemClickListener(cliente: Cliente)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IgrejasViewHolder {
        val binding =
            CardListaIgrejaBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return IgrejasViewHolder(binding)

    }

    override fun onBindViewHolder(holder: IgrejasViewHolder, position: Int) {
        val igrejaAtual = getItem(position)
        holder.bind(igrejaAtual)
    }

    inner class IgrejasViewHolder(itemView: CardListaIgrejaBinding
    ) : RecyclerView.ViewHolder(itemView.root) {

        val binding: CardListaIgrejaBinding = itemView

        fun bind(cliente: Cliente) {

            binding.apply {
                cardIgrejaNome.text = cliente.nome
                // A null address is shown as an empty string so a recycled row does not keep the
                // previous church's address.
                cardIgrejaEnderecoTextview.text =
                    if (cliente.endereco != null) cliente.endereco else ""

                cardIgrejaKm.text = cliente.localizacaoText

                localizacaoCardIgrejaHolder.visibility =
                    if (cliente.distanciaKmCalculada == null) View.GONE else View.VISIBLE
            }

            // Set on each bind; it reads the item at the current adapterPosition, so a tap after
            // list changes reports the item now in that row, and NO_POSITION (row being removed or
            // not yet laid out) is ignored.
            itemView.setOnClickListener {
                val position = adapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    val selectedChurch = getItem(position)

                    churchAdapterInterface.recyclerSelectChurchItemClickListener(selectedChurch)
                }
            }
        }

    }

}
