/*
 * Binds a list of EnderecoUsuario to item_cadastro_endereco rows in a RecyclerView, one row per
 * address, and passes the tapped address to the given click lambda.
 */
package com.jalrevio.old.activities.conta

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R

class EnderecoAdapter(
    val context: Context,
    val enderecos : List<EnderecoUsuario>,
    private val clickListener: (EnderecoUsuario) -> Unit
): RecyclerView.Adapter<EnderecoAdapter.RecyclerViewHolder>() {

    class RecyclerViewHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        /**
         * Nullable lookup, so a layout without this id leaves the row without text rather than
         * failing.
         */
        val endereco = itemView.findViewById<TextView?>(R.id.endereco)

    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val endereco = enderecos[position]

        holder.itemView.setOnClickListener {
            clickListener(endereco)
        }

        // Joins only the non-empty parts with a comma and space: street "Rua A", null city, state
        // "SP" and an empty postal code give "Rua A, SP"; number and district are never shown.
        holder.endereco?.text = listOf(
            endereco.logradouro, endereco.cidade, endereco.estado, endereco.codigoPostal
        ).filter {it.isNullOrEmpty().not()}.joinToString()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_cadastro_endereco, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return enderecos.size
    }
}
