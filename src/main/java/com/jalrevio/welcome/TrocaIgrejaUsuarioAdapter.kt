/*
 * Lists churches for switching and reports the tapped one through ChangeChurchAdapterInterface.
 * Each row is compared with the church of the user stored in Prefs: the matching row shows a check
 * mark and a primary-colored card, the others a white card. Rows are diffed by id and equality
 * through ClientComparator, and the click listener is attached once per holder in init.
 */
package com.jalrevio.welcome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.databinding.CardTrocaIgrejaUsuarioBinding

class TrocaIgrejaUsuarioAdapter(private val listener: ChangeChurchAdapterInterface) :
    ListAdapter<Cliente, TrocaIgrejaUsuarioAdapter.TrocaIgrejaUsuarioViewHolder>(ClientComparator()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrocaIgrejaUsuarioViewHolder {
        val binding = CardTrocaIgrejaUsuarioBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return TrocaIgrejaUsuarioViewHolder(binding)

    }

    override fun onBindViewHolder(holder: TrocaIgrejaUsuarioViewHolder, position: Int) {

        val clienteAtual = getItem(position)

        // Only binds non-null items; a null item leaves the holder with whatever it showed before.
        if (clienteAtual != null) {
            holder.bind(clienteAtual)
        }

    }

    inner class TrocaIgrejaUsuarioViewHolder(private val binding: CardTrocaIgrejaUsuarioBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Attached once per holder; the church is looked up by adapterPosition on tap, so it stays
         * right after rebinding, and taps with NO_POSITION are dropped.
         */
        init {
            binding.root.setOnClickListener {
                val position = adapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    val igreja = getItem(position)

                    listener.recyclerChangeChurchItemClickListener(igreja)
                }
            }
        }

        fun bind(cliente: Cliente) {
            binding.cardIgrejaNome.text = cliente.nome
            binding.cardIgrejaEnderecoTextview.text = cliente.endereco

            // Both visibility and color must be set each bind because holders are recycled; with
            // no user or no user church, every row is unmarked and white.
            binding.cardTrocaIgrejaCheckIsIgrejaUsuario.visibility = if (Prefs.usuario != null && Prefs.usuario?.igreja != null && cliente.id == Prefs.usuario!!.igreja!!.id) View.VISIBLE else View.GONE
            binding.root.setCardBackgroundColor(if (Prefs.usuario != null && Prefs.usuario?.igreja != null && cliente.id == Prefs.usuario!!.igreja!!.id) ContextCompat.getColor(binding.root.context, R.color.colorPrimary) else ContextCompat.getColor(binding.root.context, R.color.white))

            // The distance row is shown only when distanciaKmCalculada is non-null, while
            // cardIgrejaKm shows localizacaoText either way.
            binding.localizacaoCardIgrejaHolder.visibility =
                if (cliente.distanciaKmCalculada == null) View.GONE else View.VISIBLE

            binding.cardIgrejaKm.text = cliente.localizacaoText
        }
    }


    /**
     * Matches rows by id; equality of the Cliente objects decides whether a matched row needs
     * rebinding.
     */
    class ClientComparator : DiffUtil.ItemCallback<Cliente>() {
        override fun areItemsTheSame(oldItem: Cliente, newItem: Cliente): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Cliente, newItem: Cliente): Boolean {
            return oldItem == newItem
        }
    }

    interface ChangeChurchAdapterInterface {
        fun recyclerChangeChurchItemClickListener(cliente: Cliente)
    }
}
