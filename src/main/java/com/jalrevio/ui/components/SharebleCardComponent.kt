/*
 * Inflates a card layout into itself and fills its title and description text views, first from
 * XML attributes read at construction, then from any later assignment to the two properties. Each
 * setter writes the view before storing the value, so the text shown matches the stored field.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.SharebleCardComponentBinding

class SharebleCardComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflation waits until the first access; the title assignment made while reading attributes
     * in the constructor is what triggers it.
     */
    val binding: SharebleCardComponentBinding by lazy {
        SharebleCardComponentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    var title: String? = null
        set(value) {
            binding.sharebleTitle.text = value ?: ""
            field = value
        }

    var description: String? = null
        set(value) {
            binding.sharebleDescription.text = value ?: ""
            field = value
        }

    init {
        setupView()
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ImageDetailedStyle, defStyleAttr, 0)
            .also(::setText)
            .recycle()
    }

    private fun setText(style: TypedArray) {
        title = style.getString(R.styleable.ImageDetailedStyle_componentTitle)
        description = style.getString(R.styleable.ImageDetailedStyle_componentDescription)
    }
}
