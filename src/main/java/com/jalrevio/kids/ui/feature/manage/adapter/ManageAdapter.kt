/*
 * Feeds one RecyclerView with all children first and all responsibles after them, drawing both
 * with ItemKidsBinding. getItemViewType picks the holder type from the position.
 * onCreateViewHolder builds the holder and wraps the adapter's optional callbacks into
 * ResponsibleHolder's callback classes. onBindViewHolder then maps the position back into the
 * matching list, shifting indexes for responsibles by child.size.
 */
package com.jalrevio.kids.ui.feature.manage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.databinding.ItemKidsBinding

class ManageAdapter(
    val context: Context,
    private val responsible: List<Family.Responsavel>,
    private val child: List<Kid>,
    private val checkinList: List<Kid>,
    val sendPending: SendPending? = null,
    val sendDelete: SendDelete? = null,
    val sendGuest: SendGuest? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With 2 children and 3 responsibles, position 1 binds child[1], and position 3 binds
     * responsible[3 - 2] = responsible[1].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (child.isNotEmpty()) {
            when (holder) {
                is KidsHolder -> {
                    holder.bind(context, child[position], checkinList)
                }

                is ResponsibleHolder -> {
                    holder.bind(responsible[position - child.size])
                }
            }
        } else if (holder is ResponsibleHolder) {
            // With no children, the position is used as the responsible index directly.
            holder.bind(responsible[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemKidsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Any view type other than 83, -1 included, produces a KidsHolder.
        return if (viewType == ResponsibleHolder.VIEW_TYPE) {
            ResponsibleHolder(
                binding,
                ResponsibleHolder.SendPending { sendPending?.onSend() },
                ResponsibleHolder.SendDelete { sendDelete?.onSend(it) },
                ResponsibleHolder.SendGuest { sendGuest?.onSend() },
            )
        } else {
            KidsHolder(binding)
        }
    }

    /**
     * Counts both lists, so 2 children and 3 responsibles give 5 rows.
     */
    override fun getItemCount() = responsible.size + child.size

    // Kids are listed first, followed by the responsibles
    override fun getItemViewType(position: Int) = when {
        position < child.size -> KidsHolder.VIEW_TYPE
        // -1 is returned only for a position past the end of both lists.
        position - child.size < responsible.size -> ResponsibleHolder.VIEW_TYPE
        else -> -1
    }

    /**
     * Callers may pass these wrappers to the adapter. onCreateViewHolder then forwards them into
     * ResponsibleHolder's own wrapper classes.
     */
    class SendPending(val clickListener: () -> Unit) {
        fun onSend() = clickListener()
    }

    class SendDelete(val clickListener: (user: Family.Responsavel) -> Unit) {
        fun onSend(responsible: Family.Responsavel) = clickListener(responsible)
    }

    class SendGuest(val clickListener: () -> Unit) {
        fun onSend() = clickListener()
    }
}
