/*
 * A ViewGroup that wraps its children into rows. onMeasure and onLayout use the same rule: a new
 * row starts when one is open and the next child's margin box would overflow it. The rows measured
 * are therefore the rows laid out. maxLines caps both passes, and changing it requests a new
 * layout. Children need MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.jalrevio.ui.old.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out left to right, honouring their margins and this view's padding, and
 * starts a new row when the next child does not fit in the width. Gone children take no space.
 *
 * At most maxLines rows are shown. Children that would fall past the last row are not placed
 * (they get an empty frame, so nothing of them is drawn) and do not count in the height.
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var maxLines: Int = Int.MAX_VALUE
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width never wraps, so all visible children go on one row.
        val maxRowWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        var rows = 0
        var rowWidth = 0
        var rowHeight = 0
        var widestRow = 0
        var rowsHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            // rows == 0 opens the first row for the first visible child. rowWidth > 0 lets a child
            // wider than the row sit alone on a row instead of leaving an empty one before it.
            if (rows == 0 || (rowWidth > 0 && rowWidth + childWidth > maxRowWidth)) {
                // Close the current row and start a new one, unless the row limit is reached.
                if (rows >= maxLines) break
                // The height of the row being closed is added here, and 0 on the first pass. The
                // last row's height is added after the loop.
                rowsHeight += rowHeight
                rows++
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += childWidth
            rowHeight = max(rowHeight, childHeight)
            // Widths include margins. Example: children 40 and 50 wide with 10 margins each side
            // on a 100 row. The first row is 60; 60 + 70 > 100 starts a second row, so widestRow
            // ends at 70.
            widestRow = max(widestRow, rowWidth)
        }
        rowsHeight += rowHeight

        val wantedWidth = widestRow + paddingLeft + paddingRight
        val wantedHeight = rowsHeight + paddingTop + paddingBottom
        // resolveSize keeps an EXACTLY size, caps an AT_MOST one and otherwise uses the wanted
        // size. suggestedMinimum covers the background and minimum size.
        setMeasuredDimension(
            resolveSize(max(wantedWidth, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(max(wantedHeight, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var rows = 0
        var left = paddingLeft
        var top = paddingTop
        var rowHeight = 0
        var hidden = false

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Once a child falls past the last row, every later child is collapsed too, even one
            // that would fit.
            if (hidden) {
                child.layout(0, 0, 0, 0)
                continue
            }
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            // left > paddingLeft matches rowWidth > 0 in onMeasure, so both passes break rows at
            // the same children.
            if (rows == 0 || (left > paddingLeft && left + childWidth > maxRight)) {
                if (rows >= maxLines) {
                    hidden = true
                    child.layout(0, 0, 0, 0)
                    continue
                }
                if (rows > 0) top += rowHeight
                rows++
                left = paddingLeft
                rowHeight = 0
            }
            val childLeft = left + lp.leftMargin
            val childTop = top + lp.topMargin
            child.layout(
                childLeft,
                childTop,
                childLeft + child.measuredWidth,
                childTop + child.measuredHeight
            )
            left += childWidth
            rowHeight = max(rowHeight, childHeight)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    /**
     * Converts plain params from addView into MarginLayoutParams, copying the margins when p
     * already has them.
     */
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p)
        else if (p != null) MarginLayoutParams(p)
        else generateDefaultLayoutParams()

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    /**
     * ViewGroup passes params that fail this check through generateLayoutParams(p), so the casts
     * in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
