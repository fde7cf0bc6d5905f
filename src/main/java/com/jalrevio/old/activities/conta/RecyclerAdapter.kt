/*
 * Lists FilhoUsuario entries as item_cadastro rows in a RecyclerView, showing each child's nome
 * and handing the tapped entry to the click lambda.
 */
package com.jalrevio.old.activities.conta

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R

class RecyclerAdapter(
    val context: Context,
    val criancas : List<FilhoUsuario>,
    private val clickListener: (FilhoUsuario) -> Unit
): RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder>() {

    class RecyclerViewHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        val nome = itemView.findViewById<TextView?>(R.id.nomeFilho)

    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val crianca = criancas[position]

        // The listener is set on every bind, so a recycled row reports the entry at its current
        // position, not an earlier one.
        holder.itemView.setOnClickListener {
            clickListener(crianca)
        }

        holder.nome?.text = crianca.nome
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        val view = inflater.inflate(R.layout.item_cadastro, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return criancas.size
    }
}
