/*
 * Replaces the grid's smooth scroll with a LinearSmoothScroller whose speed is fixed per inch of
 * screen, so a scroll's duration depends on distance rather than screen density.
 */
package com.jalrevio.old.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A grid whose programmatic scrolls glide slowly to the item. */
class SmoothGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // This returns milliseconds per pixel; for example, 100 / 480 dpi ≈ 0.21 ms, so one
            // inch takes 100 ms on any screen.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private companion object {
        const val MILLISECONDS_PER_INCH = 100f
    }
}
