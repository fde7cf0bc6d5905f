/*
 * Renders Video items as cards and forwards each card's tap and share action to the
 * ClickVideoInterface given at construction. Lists arrive through ListAdapter's submitList, and
 * VideoComparator decides which rows are kept, moved or rebound between two lists.
 */
package com.jalrevio.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.commons.extension.formatDataToString
import com.jalrevio.old.activities.videos.Video
import com.jalrevio.old.databinding.ItemVideoBinding

class VideosAdapter(private val itemInterface: ClickVideoInterface) :
    ListAdapter<Video, VideosAdapter.VideosViewHolder>(VideoComparator()) {

    /**
     * The host implements this to receive a row's video on tap or share.
     */
    interface ClickVideoInterface {
        fun onVideoSelected(item: Video)
        fun shareVideo(item: Video)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemVideoBinding.inflate(inflater, parent, false)
        return VideosViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideosViewHolder, position: Int) {
        val videosItem = getItem(position)
        holder.bind(videosItem)
    }

    inner class VideosViewHolder(private val binding: ItemVideoBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Listeners are set again on every bind and capture this video, so a recycled holder
         * reports the row it now shows. A null date leaves the description null.
         */
        fun bind(video: Video) {
            binding.videoItemList.image = video.coverLink
            binding.videoItemList.playIcon = true
            binding.videoItemList.description = (
                video.date?.formatDataToString(
                    binding.root.context
                )
            )
            binding.videoItemList.title = video.title
            binding.videoItemList.cardSize = (
                binding.root.context.resources.getDimensionPixelSize(
                    R.dimen.very_large_card_width
                )
            )
            binding.videoItemList.binding.cardImage.setOnClickListener { itemInterface.onVideoSelected(video) }
            binding.videoItemList.sharableAction = {
                itemInterface.shareVideo(video)
            }
        }
    }

    class VideoComparator : DiffUtil.ItemCallback<Video>() {
        override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean {
            // Rows are matched by videoId. Content changes use whole-object equality, so what
            // counts as changed depends on Video's equals.
            return oldItem.videoId == newItem.videoId
        }

        override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean {
            return oldItem == newItem
        }
    }
}
