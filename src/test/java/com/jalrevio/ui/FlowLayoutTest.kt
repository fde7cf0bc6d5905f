/*
 * Robolectric tests for FlowLayout wrapping: five 40 by 10 children in a layout 100 px wide sit
 * two to a row, and maxLines limits how many rows are measured and laid out.
 */
package com.jalrevio.ui

import android.view.View
import android.view.ViewGroup
import com.jalrevio.ui.old.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlowLayoutTest {
    private fun layoutOf(maxLines: Int = Int.MAX_VALUE): FlowLayout {
        val flow = FlowLayout(themedActivity(), null)
        flow.maxLines = maxLines
        repeat(5) {
            flow.addView(View(flow.context), ViewGroup.MarginLayoutParams(40, 10))
        }
        val exactly = View.MeasureSpec.EXACTLY
        // Height is UNSPECIFIED, so the measured height is just the total of the rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, exactly), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        flow.layout(0, 0, 100, flow.measuredHeight)
        return flow
    }

    @Test
    fun wrapsChildrenOntoNewRows() {
        val flow = layoutOf()
        // Two 40px children fit in 100px, so five children take three rows.
        assertEquals(30, flow.measuredHeight)
        assertEquals(listOf(0, 40, 0, 40, 0), (0 until 5).map { flow.getChildAt(it).left })
        assertEquals(listOf(0, 0, 10, 10, 20), (0 until 5).map { flow.getChildAt(it).top })
    }

    @Test
    fun maxLinesCapsTheRowsShown() {
        val flow = layoutOf(maxLines = 2)
        // Two rows give a height of 20; the fifth child, on the third row, gets no width, while
        // the fourth, on row two, keeps its 40.
        assertEquals(20, flow.measuredHeight)
        assertEquals(0, flow.getChildAt(4).width)
        assertEquals(40, flow.getChildAt(3).width)
    }
}
