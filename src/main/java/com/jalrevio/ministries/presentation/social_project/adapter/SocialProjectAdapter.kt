/*
 * Lists social projects from a fixed list in a RecyclerView. Each row is inflated through data
 * binding and shows only the project name, wrapped in ItemProject. A tap on a row passes that
 * row's project to onClick.
 */
package com.jalrevio.ministries.presentation.social_project.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.ministries.R
import com.jalrevio.ministries.databinding.ItemProjetoMinisterioBinding
import com.jalrevio.ministries.domain.model.SocialProject

class SocialProjectAdapter(
    private val projects: List<SocialProject>,
    val onClick:(SocialProject) -> Unit

): RecyclerView.Adapter<SocialProjectAdapter.MyViewHolder>() {

    inner class MyViewHolder(val binding: ItemProjetoMinisterioBinding): RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return projects.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = DataBindingUtil.inflate<ItemProjetoMinisterioBinding>(
            layoutInflater, R.layout.item_projeto_ministerio, parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.binding.apply {

            // The click listener is set again on every bind and captures the project at this
            // position, so a recycled row reports the project it currently shows.
            val project = projects[position]
            item = ItemProject(project.name)
            root.setOnClickListener {
                onClick(project)
            }
        }
    }


}
