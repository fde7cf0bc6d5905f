/*
 * Feeds a ViewPager2 from a list that only grows: each added fragment becomes the next page, and
 * createFragment hands back that same instance rather than building one.
 */
package com.jalrevio.old.activities.celula.reuniao

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The report screen's tabs: the fragments as they are added, one page each. */
class ReportarReuniaoTabAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        // Reports only the new last position as inserted, so the existing pages stay put.
        notifyItemInserted(fragments.size - 1)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
