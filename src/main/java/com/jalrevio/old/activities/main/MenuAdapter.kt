/*
 * Shows a fixed list of ItemMenu entries in a RecyclerView, each row with a Glide-loaded image and
 * a title chosen by device locale. Tapping a row passes its ItemMenu to the supplied callback.
 */
package com.jalrevio.old.activities.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrevio.old.R
import java.util.Locale
import org.jetbrains.anko.AnkoLogger

class MenuAdapter(val context: Context,
                  val itens: List<ItemMenu>,
                  val onClickListener: (ItemMenu) -> Unit) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>(), AnkoLogger {

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tiulo: TextView = itemView.findViewById(R.id.titulo)
        val imagem: ImageView = itemView.findViewById(R.id.imagem)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = itens[position]

        Glide.with(context)
                .load(item.image?.url)
                .into(holder.imagem)

        // The locale string, such as "pt_BR", is matched by its leading language code, so "pt_PT"
        // also gets the Brazilian name.
        val lingua = Locale.getDefault().toString()

        // Portuguese and Spanish names fall back to the English one when missing
        holder.tiulo?.text = when {
            lingua.startsWith("pt", ignoreCase = true) -> item.nomePortuguesBrasil ?: item.nomeIngles
            lingua.startsWith("es", ignoreCase = true) -> item.nomeEspanhol ?: item.nomeIngles
            else -> item.nomeIngles
        }

        // The listener is set again on each bind so that a recycled row reports its current item,
        // not an earlier one.
        holder.itemView.setOnClickListener {
            onClickListener(item)
        }
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to false, RecyclerView adds the row itself, and the parent
        // supplies the layout params.
        val view = inflater.inflate(R.layout.item_menu_scroll, parent, false)
        return MenuViewHolder(view)
    }
}
