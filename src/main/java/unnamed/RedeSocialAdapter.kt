/*
 * Shows a list of RedesSociais as a RecyclerView of icons and reports taps to a
 * SobreIgrejaActivity. Each row is inflated from social_media_item_layout, and its ViewHolder
 * keeps the icon ImageView. Binding sets that icon and a click handler that calls onItemClick with
 * the row's list position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.jalrevio.church_info.R
import com.jalrevio.church_info.SobreIgrejaActivity
import com.jalrevio.old.commom_prefs.RedesSociais

class RedeSocialAdapter(private val context: Context, private val redeSociaisList: List<RedesSociais>,
                        private val clickListener: SobreIgrejaActivity) : RecyclerView.Adapter<RedeSocialAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false lets RecyclerView attach the row itself while the parent's layout params
        // still apply.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.social_media_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null icon clears the ImageView, which may hold a recycled row's image.
        redeSociaisList[position].icon?.let { holder.redeSocialIcon.setImageResource(it) }
            ?: holder.redeSocialIcon.setImageDrawable(null)
        // Each bind replaces the listener, so a recycled row reports the position it was last
        // bound to.
        holder.itemView.setOnClickListener {
            clickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return redeSociaisList.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val redeSocialIcon = itemView.findViewById(R.id.socialMediaIcon) as ImageView

    }

    interface RecyclerViewClickListener{
        fun onItemClick(position: Int)
    }
}
