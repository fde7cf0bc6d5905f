/*
 * Fills a RecyclerView with rows built from a list of InformationItem. onCreateViewHolder inflates
 * a row, and ViewHolder looks up its views once. onBindViewHolder copies an item's icon, title and
 * description into the row. It then routes the item's click either to the row's button or to the
 * whole row, depending on the item's button flag.
 */
package com.jalrevio.ui.adapters.information

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrevio.ui.R

class InformationAdapter(
    private val context: Context,
    private val informationList: List<InformationItem>
) : RecyclerView.Adapter<InformationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InformationAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.information_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: InformationAdapter.ViewHolder, position: Int) {
        // The adapter reads the list it was given directly, so position must stay below its
        // current size.
        val item = informationList[position]
        holder.apply {
            infoIcon.setImageResource(item.icon)
            infoTitle.text = item.title
            infoDescription.text = item.description

            // A recycled holder may have shown the other kind of row, so both sides are set.
            if(item.button){
                button.visibility = View.VISIBLE
                button.setOnClickListener { item.clickFunction.invoke() }
                // Clearing the row listener means only the button reacts on this kind of row.
                itemView.setOnClickListener(null)
            } else {
                button.visibility = View.GONE
                itemView.setOnClickListener { item.clickFunction.invoke() }
            }
        }
    }

    override fun getItemCount(): Int = informationList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val infoIcon: ImageView = itemView.findViewById(R.id.infoIcon)
        val infoTitle: TextView = itemView.findViewById(R.id.infoTitle)
        val infoDescription: TextView = itemView.findViewById(R.id.infoDescription)
        val button: Button = itemView.findViewById(R.id.openMapBnt)
    }
}
