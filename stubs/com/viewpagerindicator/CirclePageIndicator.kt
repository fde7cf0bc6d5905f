// Stands in for JakeWharton's ViewPagerIndicator (com.viewpagerindicator), which is not served
// here: only the members this app calls.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** One circle per page of the pager, the current page's filled, the others outlined. */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 2f }

    /** The circles' radius in pixels. */
    var radius: Float = 3 * resources.displayMetrics.density
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    fun setViewPager(view: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view.addOnPageChangeListener(this)
        requestLayout()
        invalidate()
    }

    private val count: Int get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + (count * 3 * radius).toInt()
        val height = paddingTop + paddingBottom + (3 * radius).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = viewPager?.currentItem ?: return
        val step = 3 * radius
        val start = (width - count * step) / 2 + step / 2
        for (page in 0 until count) {
            paint.style = if (page == current) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(start + page * step, height / 2f, radius, paint)
        }
    }

    override fun onPageSelected(position: Int) = invalidate()

    /**
     * The filled circle moves only when onPageSelected fires, whereas the library's indicator
     * moves it along with the scroll offset while the user drags, unless snap is set.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
