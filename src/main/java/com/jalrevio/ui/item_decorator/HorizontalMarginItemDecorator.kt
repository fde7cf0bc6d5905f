/*
 * RecyclerView asks getItemOffsets for each child, and the adapter position picks its left and
 * right space. A list of three gets edge, item, between, item, between, item, edge.
 */
package com.jalrevio.ui.item_decorator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a horizontal list: edgeMargin before the first item and after the last one,
 * betweenMargin between two items.
 */
class HorizontalMarginItemDecorator(
    private val edgeMargin: Int,
    private val betweenMargin: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // A child without an adapter position, such as one being removed, gets no offsets from
        // here.
        if (position == RecyclerView.NO_POSITION) return

        outRect.left = if (position == 0) edgeMargin else betweenMargin
        outRect.right = if (position == state.itemCount - 1) edgeMargin else 0
    }
}
