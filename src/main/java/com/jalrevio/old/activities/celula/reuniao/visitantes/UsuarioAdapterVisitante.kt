/*
 * Lists Usuario entries for a meeting. In visitor mode (tipoVisitante true) it shows the given
 * visitors, each with a delete button. In candidate mode it shows visitantes minus those whose id
 * is in ids. Every RecyclerView method reads listaSemRepetidos: filter rebuilds it, and adiciona
 * and remove change it together with ids. Taps go out only through callback. In visitor mode
 * visitantes is the caller's own list, and ids always is, so changes made here are seen by the
 * caller.
 */
package com.jalrevio.old.activities.celula.reuniao.visitantes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.databinding.ItemVisitanteBinding

class UsuarioAdapterVisitante(
    private val context: Context,
    private var visitantes: MutableList<Usuario>,
    private val tipoVisitante: Boolean,
    private val ids: MutableList<Int>,
    private val callback: (adiciona: Boolean, visitante: Usuario) -> Unit,
) :
    RecyclerView.Adapter<UsuarioAdapterVisitante.UsuarioViewHolder>() {

    class UsuarioViewHolder(itemView: ItemVisitanteBinding) :
        RecyclerView.ViewHolder(itemView.root) {
        val nomeVisitante: TextView = itemView.txtNome
        val emailVisitante: TextView = itemView.txtEmail

        val containerAdicionar: LinearLayout = itemView.containerAdicionarVisitante
        val containerExcluir: LinearLayout = itemView.containerExcluirVisitante
    }

    /**
     * Computed once at construction. In visitor mode it is the visitantes object itself, not a
     * copy.
     */
    private var listaSemRepetidos: MutableList<Usuario> = filtraUsuariosJaAdicionados()

    private fun filtraUsuariosJaAdicionados(): MutableList<Usuario> {
        if (tipoVisitante) return visitantes
        return filtraVisitantesAdicionados()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsuarioViewHolder {
        val view = ItemVisitanteBinding.inflate(LayoutInflater.from(context), parent, false)
        return UsuarioViewHolder(view)
    }

    override fun getItemCount() = listaSemRepetidos.size

    /**
     * In visitor mode, add is hidden and delete is shown. In candidate mode no row changes
     * container visibility, so both containers stay as inflated; since tipoVisitante is fixed,
     * recycled rows never carry over the other mode's settings.
     */
    override fun onBindViewHolder(holder: UsuarioViewHolder, position: Int) {
        val visitante = listaSemRepetidos[position]

        if (tipoVisitante) {
            // If sobrenome is null, the text ends in a space, such as "Ana ".
            holder.nomeVisitante.text = visitante.nome + " " + (visitante.sobrenome ?: "")
            holder.emailVisitante.text = visitante.email
            holder.containerAdicionar.visibility = View.GONE
            holder.containerExcluir.visibility = View.VISIBLE
        } else {
            holder.nomeVisitante.text = visitante.nome
            holder.emailVisitante.text = visitante.email
        }

        // Clicks only report the user, false for delete and true for add. The lists change only if
        // adiciona or remove is called later.
        holder.containerExcluir.setOnClickListener {
            callback(false, visitante)
        }

        holder.containerAdicionar.setOnClickListener {
            callback(true, visitante)
        }
    }

    fun filter(query: String) {
        // Matches nome or email ignoring case; a null field never matches. Starts from the list
        // the adapter began with, so a candidate list still leaves out the visitors already added.
        // A non-empty query builds a new list that later adiciona or remove calls change alone.
        listaSemRepetidos =
            if (query.isNotEmpty()) {
                filtraUsuariosJaAdicionados().filter { visitante ->
                    visitante.nome?.contains(query, ignoreCase = true) == true ||
                            visitante.email?.contains(query, ignoreCase = true) == true
                }.toMutableList()
            } else {
                filtraUsuariosJaAdicionados()
            }
        notifyDataSetChanged()
    }

    /**
     * Copies visitantes and drops each user whose id is in ids, keeping order. For A, B and C with
     * only B's id in ids, the result is A and C, and visitantes is left unchanged.
     */
    private fun filtraVisitantesAdicionados(): MutableList<Usuario> {
        val listaFiltrada: MutableList<Usuario> = ArrayList()

        listaFiltrada.addAll(visitantes)

        visitantes.forEach { visitante ->
            if (ids.contains(visitante.id)) {
                listaFiltrada.remove(visitante)
            }
        }

        return listaFiltrada
    }


    /**
     * Ignores null. Appends the user to the shown list and records its id as an Int in ids, so a
     * later candidate-mode filter leaves this user out. A null id skips the recording step.
     */
    fun adiciona(visitante: Usuario?) {
        if (visitante != null) {
            listaSemRepetidos.add(visitante)
            visitante.id?.toInt()?.let { ids.add(it) }
            notifyDataSetChanged()
        }
    }

    /**
     * Drops the first equal entry and its id from ids, so the user can appear again as a candidate
     * after the next filter.
     */
    fun remove(visitante: Usuario?) {
        if (visitante != null) {
            listaSemRepetidos.remove(visitante)
            ids.remove(visitante.id)
            notifyDataSetChanged()
        }
    }
}
