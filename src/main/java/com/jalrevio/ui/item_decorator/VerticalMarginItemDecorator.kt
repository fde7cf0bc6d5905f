/*
 * Sets each child's top and bottom space from its adapter position; a single item gets firstMargin
 * above and lastMargin below. Example: VerticalMarginItemDecorator(16, 8) gives 16 above the first
 * item, 8 above each later one and 16 below the last.
 */
package com.jalrevio.ui.item_decorator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a vertical list: firstMargin above the first item, middleMargin above every other
 * item, and lastMargin below the last one. With one argument the same space is used everywhere.
 */
class VerticalMarginItemDecorator(
    private val firstMargin: Int,
    private val middleMargin: Int = firstMargin,
    private val lastMargin: Int = firstMargin
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        outRect.top = if (position == 0) firstMargin else middleMargin
        outRect.bottom = if (position == state.itemCount - 1) lastMargin else 0
    }
}
