/*
 * Shows Louvor items in a RecyclerView as cards, using ListAdapter so that list updates are diffed
 * by DiffCallback. onCreateViewHolder inflates a card binding, and onBindViewHolder passes the
 * item to LouvorViewHolder.bind. bind sets the text, toggles icon and tag visibility, and forwards
 * card taps to the LouvorOnClickListener given to the constructor.
 */
package com.jalrevio.old.activities.louvor

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.databinding.CardviewLouvorBinding
import com.jalrevio.old.databinding.ItemTagCelulaBinding
import com.jalrevio.ui.old.flowlayout.FlowLayout

class LouvorAdapter(
    private val context: Context,
    val louvorOnClickListener: LouvorOnClickListener
) : ListAdapter<Louvor, LouvorAdapter.LouvorViewHolder>(DiffCallback()) {

    inner class LouvorViewHolder(itemView: CardviewLouvorBinding) :
        RecyclerView.ViewHolder(itemView.root) {

            /**
             * Each lazy view is taken from the binding on first use and cached for the life of the
             * holder.
             */
            val binding by lazy {
                itemView
            }

            val root by lazy {
                itemView.root
            }

            val louvorId: TextView by lazy {
                itemView.louvorId
            }

            val titulo: TextView by lazy {
                itemView.titulo
            }

            val letra: ImageView by lazy {
                itemView.letra
            }

            val partitura: ImageView by lazy {
                itemView.partitura
            }

            val cifra: ImageView by lazy {
                itemView.cifra
            }

            val autor: TextView by lazy {
                itemView.autor
            }

            val conteudo: FlowLayout by lazy {
                itemView.conteudo
            }

        fun bind(louvor: Louvor) {
            louvorId.text = louvor.codigo
            titulo.text = louvor.titulo
            // Each icon shows only when its flag is exactly true; null or false hides it.
            letra.visibility = if (louvor.flagPossuiLetra == true) View.VISIBLE else View.GONE
            partitura.visibility = if (louvor.flagPossuiPartitura == true) View.VISIBLE else View.GONE
            cifra.visibility = if (louvor.flagPossuiCifra == true) View.VISIBLE else View.GONE

            // Both branches set visibility, because a recycled holder may still show the previous
            // item's author.
            if (!louvor.autor.isNullOrBlank()) {
                autor.visibility = View.VISIBLE
                autor.text = louvor.autor
            } else {
                autor.visibility= View.GONE
            }

            // The tag area shows when at least one of tema, grupo or ritmo has non-blank text.
            if (!louvor.tema.isNullOrBlank() ||
                !louvor.grupo.isNullOrBlank() ||
                !louvor.ritmo.isNullOrBlank()
            ) {
                conteudo.visibility = View.VISIBLE
                conteudo.maxLines = 1
                // Tags left from the item previously bound to this recycled holder are removed
                // first; new tags go in the order grupo, tema, ritmo.
                conteudo.removeAllViews()
                insereTag(binding, louvor.grupo)
                insereTag(binding, louvor.tema)
                insereTag(binding, louvor.ritmo)
            } else {
                conteudo.visibility = View.GONE
            }

            // The listener is replaced on every bind so that a tap reports the item now shown.
            root.setOnClickListener {
                louvorOnClickListener.onItemClick(louvor)
            }
        }

        private fun insereTag(view: CardviewLouvorBinding, tagText: String?) {
            // Null or empty values add no tag, but a whitespace-only value passes this check and
            // adds one.
            if (!tagText.isNullOrEmpty()) {
                val itemTagCelula = ItemTagCelulaBinding.inflate(LayoutInflater.from(context))
                // Alpha uses the 0–255 scale, so 39 leaves the tag background mostly transparent.
                itemTagCelula.textTag.background.alpha = 39
                itemTagCelula.textTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                itemTagCelula.textTag.text = tagText
                view.conteudo.addView(itemTagCelula.root)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LouvorViewHolder =
        LouvorViewHolder(
            CardviewLouvorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: LouvorViewHolder, position: Int) {
        val current = getItem(position)
        holder.bind(current)
    }

    interface LouvorOnClickListener {
        fun onItemClick(louvor: Louvor)
    }

    class DiffCallback : DiffUtil.ItemCallback<Louvor>() {
        /**
         * Matching ids mark the same row; areContentsTheSame then uses equals to decide whether
         * that row is rebound.
         */
        override fun areItemsTheSame(oldItem: Louvor, newItem: Louvor): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Louvor, newItem: Louvor): Boolean =
            oldItem == newItem
    }
}
