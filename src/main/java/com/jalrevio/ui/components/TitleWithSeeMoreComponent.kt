/*
 * Inflates a header layout with a title and a see-more element, and sets both from XML attributes
 * at construction or from later property assignments. Each setter updates the view before storing
 * the value.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.TitleAndSeeMoreComponentBinding

class TitleWithSeeMoreComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this view on the first access, which happens during the attribute
     * pass in the constructor.
     */
    val binding: TitleAndSeeMoreComponentBinding by lazy {
        TitleAndSeeMoreComponentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    var title: String? = null
        set(value) {
            binding.headerTitle.text = value ?: ""
            field = value
        }

    /**
     * True shows the see-more element; false uses GONE, so the element also stops taking layout
     * space. The XML attribute defaults to true when it is absent.
     */
    var showSeeMore: Boolean = true
        set(value) {
            binding.seeMore.visibility = if (value) View.VISIBLE else View.GONE
            field = value
        }

    init {
        setupView()
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ImageDetailedStyle, defStyleAttr, 0)
            .also { setText(it) }
            .recycle()
    }

    private fun setText(style: TypedArray) {
        title = style.getString(R.styleable.ImageDetailedStyle_componentTitle)
        showSeeMore = style.getBoolean(R.styleable.ImageDetailedStyle_showSeeMore, true)
    }
}
