/*
 * Shows menu items in a RecyclerView. Each row is bound with an image URL, a title chosen by
 * device language, and a click that goes back to the BottomItemClicked listener given to the
 * constructor. Lists arrive through ListAdapter, and ItemMenuComparator decides which rows
 * changed.
 */
package com.jalrevio.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.home.databinding.BottomItemMenuBinding
import com.jalrevio.old.activities.main.ItemMenu
import java.util.Locale

class ItemMenuAdapter(private val itemInterface: BottomItemClicked): ListAdapter<ItemMenu, ItemMenuAdapter.MenuItemsViewHolder>(
    ItemMenuComparator()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemsViewHolder {
        return MenuItemsViewHolder(BottomItemMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: MenuItemsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class MenuItemsViewHolder(private val binding: BottomItemMenuBinding): RecyclerView.ViewHolder(binding.root){

        fun bind(itemMenu: ItemMenu) {
            binding.bottomItemList.image = itemMenu.image?.url
            // Locale.toString gives values such as "pt_BR" or "es_ES", and the prefix check
            // ignores case. For example, "pt_BR" takes nomePortuguesBrasil, falling back to
            // nomeIngles when it is null, while "fr_FR" uses nomeIngles.
            val locale = Locale.getDefault().toString()
            binding.bottomItemList.title = (
                if (locale.startsWith("pt", true)) itemMenu.nomePortuguesBrasil ?: itemMenu.nomeIngles else
                    if (locale.startsWith("es", true)) itemMenu.nomeEspanhol ?: itemMenu.nomeIngles else
                        itemMenu.nomeIngles
            )
            // The lambda captures this itemMenu, so a recycled holder reports the item it
            // currently shows.
            binding.bottomItemList.binding.backgroundItemMenu.setOnClickListener { itemInterface.onItemClicked(itemMenu) }
        }
    }

    interface BottomItemClicked{
        fun onItemClicked(item: ItemMenu)
    }

    class ItemMenuComparator: DiffUtil.ItemCallback<ItemMenu>(){
        override fun areItemsTheSame(oldItem: ItemMenu, newItem: ItemMenu): Boolean {
            // Identity is full equality, so an item with any changed field counts as a removal
            // plus an insertion rather than an update in place.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ItemMenu, newItem: ItemMenu): Boolean {
            return oldItem == newItem
        }

    }
}
