/*
 * Binds a fixed ministries list to ItemMinisterioBinding rows showing the name. A tap passes the
 * row's Ministry to onClick.
 */
package com.jalrevio.ministries.presentation.church_ministries.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.ministries.databinding.ItemMinisterioBinding
import com.jalrevio.ministries.domain.model.Ministry

/** The ministries by name; a tap gives the ministry to onClick. */
class MinistriesAdapter(
    private val ministries: List<Ministry>,
    private val onClick: (Ministry) -> Unit
) : RecyclerView.Adapter<MinistriesAdapter.MyViewHolder>() {

    class MyViewHolder(val binding: ItemMinisterioBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = ministries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(ItemMinisterioBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val ministry = ministries[position]
        holder.binding.nomeMinisterio.text = ministry.name
        // The listener is set on every bind and captures that position's ministry, so a recycled
        // row reports the ministry it currently shows.
        holder.binding.root.setOnClickListener { onClick(ministry) }
    }
}
