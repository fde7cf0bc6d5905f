/*
 * Feeds a ViewPager with one inflated page per image, loading each url with Glide. Pages are
 * created on demand and added to the container, then removed when the pager drops them.
 */
package com.jalrevio.old.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.jalrevio.commons.utils.ImagemModel
import com.jalrevio.ui.databinding.HomeSlidingImageBinding

/** One page per image of a gallery. */
class SlidingImageAdapter(private val context: Context, private val images: List<ImagemModel>) : PagerAdapter() {

    override fun getCount(): Int = images.size

    /**
     * instantiateItem returns the page view itself, so identity matches the key back to its page.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = HomeSlidingImageBinding.inflate(LayoutInflater.from(context), container, false)
        // The layout's banner text is hidden, so only the image shows.
        binding.textBanner.visibility = View.GONE
        Glide.with(context).load(images[position].url).into(binding.image)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
