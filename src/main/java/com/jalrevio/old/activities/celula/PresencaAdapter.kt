/*
 * Binds each meeting attendance entry to a row showing a name, a circular photo, a role label and
 * a presence checkbox. The checkbox starts from whether listaPresenca holds a Presenca with the
 * entry's ids. Each later change writes flagPresente on the entry and hands the entry to
 * onClickListener. ParticipantesViewHolder caches the row's views from the generated binding.
 */
package com.jalrevio.old.activities.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalrevio.old.R
import com.jalrevio.old.activities.celula.reuniao.Presenca
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.databinding.ItemPresencaBinding

/**
 * Rows follow particiapntes one to one; listaPresenca is only read, to set each row's starting
 * checked state.
 */
class PresencaAdapter(
    private val context: Context,
    private val particiapntes: List<ReuniaoCelula.ReuniaoPresenca>,
    private val onClickListener: (item: ReuniaoCelula.ReuniaoPresenca) -> Unit,
    private val listaPresenca: List<Presenca>
) : RecyclerView.Adapter<PresencaAdapter.ParticipantesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantesViewHolder {
        val binding = ItemPresencaBinding.inflate(LayoutInflater.from(context), parent, false)
        return ParticipantesViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return particiapntes.size
    }

    override fun onBindViewHolder(holder: ParticipantesViewHolder, position: Int) {

        // Leader wins over co-leader, which wins over participant; with none set, name and url
        // stay empty and the role labels keep whatever visibility the recycled row had.
        val particpantes = particiapntes[position]
        var nome = ""
        var url = ""
        if (particpantes.lider != null) {
            val nomeTemp = "${particpantes.lider!!.usuario?.nome} ${particpantes.lider!!.usuario?.sobrenome ?: ""}"
            // split("") gives one piece per character plus an empty piece at each end, so a name
            // is cut once it passes 22 characters: a 23-character name splits into 25 pieces and
            // keeps its first 20 characters followed by an ellipsis.
            nome = if (nomeTemp.split("").size > 24){
                "${nomeTemp.substring(0, 24 - 4)}... "
            } else {
                "${particpantes.lider!!.usuario?.nome} ${particpantes.lider!!.usuario?.sobrenome ?: ""}"
            }
            url = particpantes.lider!!.usuario?.image?.url.orEmpty()
            val presente = particpantes.flagPresente
            holder.txtLider.visibility = View.VISIBLE
            holder.txtCoLider.visibility = View.GONE
        } else if (particpantes.coLider != null) {
            val nomeTemp = "${particpantes.coLider!!.usuario?.nome} ${particpantes.coLider!!.usuario?.sobrenome ?: ""}"
            nome = if (nomeTemp.split("").size > 24){
                "${nomeTemp.substring(0, 24 - 4)}..."
            } else {
                "${particpantes.coLider!!.usuario?.nome} ${particpantes.coLider!!.usuario?.sobrenome ?: ""}"
            }
            url = particpantes.coLider!!.usuario?.image?.url.orEmpty()
            val presente = particpantes.flagPresente
            holder.txtCoLider.visibility = View.VISIBLE
            holder.txtLider.visibility = View.GONE
        } else if (particpantes.participante == null){
        } else {
            val nomeTemp = "${particpantes.participante!!.usuario?.nome} ${particpantes.participante!!.usuario?.sobrenome ?: ""}"
            nome = if (nomeTemp.split("").size > 24){
                "${nomeTemp.substring(0, 24 - 4)}... "
            } else {
                "${particpantes.participante!!.usuario?.nome} ${particpantes.participante!!.usuario?.sobrenome ?: ""}"
            }

            url = particpantes.participante!!.usuario?.image?.url.orEmpty()
            val presente = particpantes.flagPresente
            holder.txtLider.visibility = View.GONE
            holder.txtCoLider.visibility = View.GONE
        }

        // These ids come straight from the entry, not from the branch above, so an entry with
        // several roles is matched on all of them.
        val participante = particpantes.participante
        val lider = particpantes.lider
        val coLider = particpantes.coLider

        // Presence is matched on the participant, leader and co-leader ids together, with null for
        // roles the row lacks. A recycled row still has the last row's listener, so it goes first.
        holder.check.setOnCheckedChangeListener(null)
        // flagPresente is overwritten from listaPresenca on every bind, so a toggle survives
        // scrolling away and back only if listaPresenca reflects it.
        if (listaPresenca.contains(Presenca(participante?.id, lider?.id, coLider?.id))){
            particpantes.flagPresente = true
            holder.check.isChecked = true
        } else {
            particpantes.flagPresente = false
            holder.check.isChecked = false
        }

        holder.titulo.text = nome
        // ic_perfil stays in place while the photo loads, and the loaded photo is cropped to a
        // circle.
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.ic_perfil)
            .into(holder.imagem)
        // A tap anywhere on the row flips the checkbox and reports the new state, so the whole row
        // acts as the toggle.
        holder.itemView.setOnClickListener {
            if (holder.check.isChecked) {
                holder.check.isChecked = false
                particpantes.flagPresente = false
                onClickListener.invoke(particpantes)
            } else {
                holder.check.isChecked = true
                particpantes.flagPresente = true
                onClickListener.invoke(particpantes)
            }
        }

        // This listener is set only after the starting isChecked, so binding itself reports
        // nothing; from here on, direct checkbox taps update flagPresente and notify the listener.
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                particpantes.flagPresente = true
                onClickListener.invoke(particpantes)
            } else {
                particpantes.flagPresente = false
                onClickListener.invoke(particpantes)
            }
        }
    }

    /**
     * txtLider and txtCoLider are the role labels that onBindViewHolder shows or hides.
     */
    class ParticipantesViewHolder(itemView: ItemPresencaBinding) : RecyclerView.ViewHolder(itemView.root) {
        val imagem : ImageView = itemView.imagem
        val titulo : TextView = itemView.txtNome
        val check : CheckBox = itemView.estevePresente
        val txtLider : TextView = itemView.txtLider
        val txtCoLider : TextView = itemView.txtColider
    }
}
