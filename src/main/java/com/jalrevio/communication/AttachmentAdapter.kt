/*
 * Lists a communication item's attachments by name and hands a tapped one to the screen through
 * ClickInterface. ListAdapter diffs each submitted list with Diff, so only changed rows are
 * redrawn.
 */
package com.jalrevio.communication

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.communication.databinding.ItemAttachmentBinding
import com.jalrevio.communication.devotional.Attachment

/** The attachments of a communication item, by name; a tap opens one. */
class AttachmentAdapter(private val clickInterface: ClickInterface) :
    ListAdapter<Attachment, AttachmentAdapter.ViewHolder>(Diff) {

    interface ClickInterface {
        fun onAttachmentClick(attachment: Attachment)
    }

    class ViewHolder(val binding: ItemAttachmentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = getItem(position)
        holder.binding.attachmentName.text = attachment.nome
        /**
         * Set on every bind so the listener holds the row's current attachment, not the one the
         * row was first bound to.
         */
        holder.binding.root.setOnClickListener { clickInterface.onAttachmentClick(attachment) }
    }

    private object Diff : DiffUtil.ItemCallback<Attachment>() {
        /**
         * Rows are matched by url, so two attachments with the same url count as the same row.
         */
        override fun areItemsTheSame(oldItem: Attachment, newItem: Attachment) = oldItem.url == newItem.url
        override fun areContentsTheSame(oldItem: Attachment, newItem: Attachment) = oldItem == newItem
    }
}
