/*
 * Lists communication items as cards and passes a tapped item's primaryKey to the screen. Rows are
 * matched by primaryKey, and a row is redrawn when any field of its CommItem changes.
 */
package com.jalrevio.communication

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.ui.databinding.NewsItemListBinding

/** The rows of a communication list: a card with the image, title, date and tags; a tap opens the item. */
class BaseCommAdapter(private val clickInterface: ClickInterface) :
    ListAdapter<CommItem, BaseCommAdapter.ViewHolder>(Diff) {

    interface ClickInterface {
        fun onItemClicked(primaryKey: String)
    }

    class ViewHolder(val binding: NewsItemListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(NewsItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.newsItemList.apply {
            title = item.title
            date = item.date
            image = item.image
            tags = item.tags
            // The listener is set again on each bind so it carries the key of the item now in the
            // row.
            setOnClickListener { clickInterface.onItemClicked(item.primaryKey) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<CommItem>() {
        override fun areItemsTheSame(oldItem: CommItem, newItem: CommItem) = oldItem.primaryKey == newItem.primaryKey
        /**
         * CommItem is a data class, so equality compares title, date, image and tags as well as
         * the key.
         */
        override fun areContentsTheSame(oldItem: CommItem, newItem: CommItem) = oldItem == newItem
    }
}
