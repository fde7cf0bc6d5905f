/*
 * Shows a list of Usuario rows for a cell meeting and reports add or delete taps through callback.
 * With tipoVisitante true, the rows are visitantes itself. Delete is shown for every user except
 * the cell's lider and coLider. Otherwise, the rows are candidates taken from visitantes, minus
 * any whose id is in ids. Every RecyclerView method reads listaSemRepetidos: filter rebuilds it,
 * while adiciona and remove change it and ids in place. Because ids is the caller's own list,
 * those changes are seen outside the adapter too.
 */
package com.jalrevio.old.activities.celula.reuniao.participantes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.databinding.ItemVisitanteBinding

class UsuarioAdapterParticipante(
    private val context: Context,
    private var visitantes: MutableList<Usuario>,
    private val tipoVisitante: Boolean,
    private val ids: MutableList<Int>,
    private val celula: Celula,
    private val callback: (adiciona: Boolean, visitante: Usuario) -> Unit,
) :
    RecyclerView.Adapter<UsuarioAdapterParticipante.UsuarioViewHolder>() {

    class UsuarioViewHolder(itemView: ItemVisitanteBinding) :
        RecyclerView.ViewHolder(itemView.root) {
        val nomeVisitante: TextView = itemView.txtNome
        val emailVisitante: TextView = itemView.txtEmail

        val containerAdicionar: LinearLayout = itemView.containerAdicionarVisitante
        val containerExcluir: LinearLayout = itemView.containerExcluirVisitante
    }

    /**
     * Built once when the adapter is created. With tipoVisitante true it is the same object as
     * visitantes, not a copy, so adiciona and remove also change the caller's list.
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

    override fun onBindViewHolder(holder: UsuarioViewHolder, position: Int) {
        val visitante = listaSemRepetidos[position]

        // tipoVisitante is fixed for the adapter, so every recycled row takes the same branch.
        // With sobrenome null, the shown name ends in a space, such as "Ana ".
        if (tipoVisitante) {
            holder.nomeVisitante.text = visitante.nome + " " + (visitante.sobrenome ?: "")
            holder.emailVisitante.text = visitante.email
            holder.containerAdicionar.visibility = View.GONE
            holder.containerExcluir.visibility = View.VISIBLE
        } else {
            holder.nomeVisitante.text = visitante.nome
            holder.emailVisitante.text = visitante.email
        }

        // The cell's leader and co-leader cannot be removed, and search results are not members
        holder.containerExcluir.visibility =
            if (!tipoVisitante || celula.coLider?.id == visitante.id || celula.lider?.id == visitante.id) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // A tap only reports the user through callback, false for delete and true for add. Nothing
        // here changes the lists; that happens only through adiciona or remove.
        holder.containerExcluir.setOnClickListener {
            callback(false, visitante)
        }

        holder.containerAdicionar.setOnClickListener {
            callback(true, visitante)
        }
    }

    fun filter(query: String) {
        // Starts from the list the adapter began with, so a candidate list still leaves out the
        // users already added. A non-empty query builds a new list, and later adiciona or remove
        // calls change only that list until filter runs again.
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
     * Copies visitantes and drops each user whose id is in ids, keeping the original order. For
     * users A, B and C where only B's id is in ids, the result is A and C. Because the removals
     * work on the copy, visitantes is left unchanged.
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
     * A null visitante is ignored. The user is appended to the end of the shown list and its id is
     * recorded in ids as an Int. A null id leaves ids unchanged.
     */
    fun adiciona(visitante: Usuario?) {
        if (visitante != null) {
            listaSemRepetidos.add(visitante)
            visitante.id?.toInt()?.let { ids.add(it) }
            notifyDataSetChanged()
        }
    }

    /**
     * Removes only the first equal entry of the shown list, then the matching id from ids. The
     * user then no longer counts as added the next time filter rebuilds the candidate list.
     */
    fun remove(visitante: Usuario?) {
        if (visitante != null) {
            listaSemRepetidos.remove(visitante)
            ids.remove(visitante.id)
            notifyDataSetChanged()
        }
    }
}
