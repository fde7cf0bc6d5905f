/*
 * Each ViewHolder holds a reference to the ticket it shows, plus a TextWatcher set up once in
 * init. The watcher writes every edit straight into that ticket, so the screen reads the names
 * back from the same list it passed in. Binding changes that reference in a set order around
 * setText.
 */
package com.jalrevio.old.activities.eventos

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.events.databinding.ItemUtilizadorBinding
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved

/**
 * One card per ticket of an event without questions: its type, its number and the holder's name,
 * written into IngressoRecieved.utilizador as it is typed. The screen fills the rows beforehand
 * (the first of each type with the member's name), so nomeUsuario, the first name it passes, is not
 * needed here.
 */
class UtilizadorAdapter(
    private val context: Context,
    private val ingressos: MutableList<IngressoRecieved>,
    nomeUsuario: String
) : RecyclerView.Adapter<UtilizadorAdapter.UtilizadorViewHolder>() {

    class UtilizadorViewHolder(val binding: ItemUtilizadorBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Null while the holder is being rebound; the watcher writes nothing then.
         */
        var ingresso: IngressoRecieved? = null

        init {
            // The layout's question section never shows in this adapter.
            binding.layoutPerguntas.visibility = View.GONE
            binding.utilizador.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Each change overwrites the whole name, so the ticket always holds the
                    // field's current text.
                    ingresso?.utilizador = s.toString()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UtilizadorViewHolder(ItemUtilizadorBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = ingressos.size

    override fun onBindViewHolder(holder: UtilizadorViewHolder, position: Int) {
        val ingresso = ingressos[position]
        // Unbound while the name is set, so a recycled row never writes into the previous ticket.
        holder.ingresso = null
        holder.binding.tipoIngresso.text = ingresso.tipoIngresso.descricao
        // The count is 1-based: the third of five tickets shows "3/5".
        holder.binding.numeroIngresso.text = "${position + 1}/${ingressos.size}"
        holder.binding.utilizador.setText(ingresso.utilizador)
        holder.ingresso = ingresso
    }
}
