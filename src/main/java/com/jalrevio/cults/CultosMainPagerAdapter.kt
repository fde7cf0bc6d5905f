/*
 * Shows each service as one ViewPager page, inflating a view for a position when the pager asks
 * and removing it when the pager drops it.
 */
package com.jalrevio.cults

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter

/** The home screen's pages of services, one a page, in the item layout (cultoTitulo, cultoQuando). */
class CultosMainPagerAdapter(
    private val context: Context,
    @LayoutRes private val itemLayout: Int,
    private val cultos: List<Culto>
) : PagerAdapter() {

    override fun getCount(): Int = cultos.size

    /**
     * instantiateItem returns the page view itself as the key, so identity comparison is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(itemLayout, container, false)
        view.findViewById<TextView>(R.id.cultoTitulo).text = cultos[position].titulo
        // With recorrenciaShow set this gives the weekday name and time; otherwise it gives the
        // formatted one-off date.
        view.findViewById<TextView>(R.id.cultoQuando).text = cultos[position].quando(context)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is always the view that instantiateItem returned, so this cast holds.
        container.removeView(obj as View)
    }
}
