/*
 * Turns each DoacaoConta into an item_doacao row. Glide loads the row's image, and the name and
 * optional description fill the text views. The account's colour tints the row background, and
 * that colour's luminance decides whether text and divider are white or black. A tap on a row
 * hands its account to the callback the activity supplied.
 */
package com.jalrevio.old.activities.doacao

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrevio.old.R

class DoacoesAdapter(val context: Context, val contas: List<DoacaoConta>, val clickClistener: (DoacaoConta) -> Unit) : RecyclerView.Adapter<DoacoesAdapter.DoacoesViewHolder>() {
    class DoacoesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These views are nullable lookups, so a layout without one of these ids just skips that
         * part of the binding.
         */
        val imagem: ImageView? = itemView.findViewById(R.id.imagem)
        val titulo: TextView? = itemView.findViewById(R.id.titulo)
        val descricao: TextView? = itemView.findViewById(R.id.descricao)
        val divider: View? = itemView.findViewById(R.id.divider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoacoesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doacao, parent, false)
        return DoacoesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contas.size
    }

    override fun onBindViewHolder(holder: DoacoesViewHolder, position: Int) {
        val conta = contas[position]

        holder.imagem?.let {
            Glide.with(context)
                .load(conta.imagem)
                .into(it)
        }
        holder.titulo?.text = conta.nome
        // The VISIBLE branch is needed because a recycled holder may still be hidden from an
        // earlier row with no description.
        if (conta.descricao.isEmpty()) {
            holder.descricao?.visibility = View.GONE
        } else {
            holder.descricao?.visibility = View.VISIBLE
            holder.descricao?.text = conta.descricao
        }

        // conta.cor is a colour resource id that is resolved here. SRC_ATOP keeps the drawable's
        // shape and paints that colour over it.
        holder.itemView.background.setColorFilter(
            PorterDuffColorFilter(
                context.resources.getColor(conta.cor),
                PorterDuff.Mode.SRC_ATOP
            )
        )
        // Dark tints get white title, description and divider, and light tints get black, so the
        // text stays readable.
        if (isColorDark(context.resources.getColor(conta.cor))) {
            holder.titulo?.setTextColor(context.resources.getColor(R.color.white))
            holder.descricao?.setTextColor(context.resources.getColor(R.color.white))
            holder.divider?.setBackgroundResource(R.color.white)
        } else {
            holder.titulo?.setTextColor(context.resources.getColor(R.color.black))
            holder.descricao?.setTextColor(context.resources.getColor(R.color.black))
            holder.divider?.setBackgroundResource(R.color.black)
        }

        // The listener is set again on each bind, so a recycled row reports its current account
        // and not the one it showed before.
        holder.itemView.setOnClickListener {
            clickClistener(conta)
        }
    }

    private fun isColorDark(color: Int): Boolean {
        // calculateLuminance returns 0 to 1. Mid grey #808080 gives about 0.216, so it counts as
        // dark and gets white text. Pure white gives 1.0, so it gets black text.
        return ColorUtils.calculateLuminance(color) < 0.5
    }
}
