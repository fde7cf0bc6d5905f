/*
 * Shows a menu entry with a title and an image loaded by Glide. Both are read from XML attributes
 * during construction and can be changed later through the same properties. Clicks are forwarded
 * to the inflated layout.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.ItemMenuBinding

class DetailedItemMenuComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var image: String? = null
        set(value) {
            Glide.with(context)
                .load(value)
                .placeholder(R.drawable.ic_link_add)
                .into(binding.itemIcon)

            field = value
        }

    var title: String? = null
        set(value) {
            // A null title shows as empty text.
            binding.itemTitle.text = value ?: ""

            field = value
        }

    val binding: ItemMenuBinding by lazy {
        ItemMenuBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The listener is set on the binding's root view rather than on this frame.
        binding.root.setOnClickListener(l)
    }

    /**
     * Placed after binding so its lazy delegate exists before the setters used by setupView first
     * read it.
     */
    init {
        setupView()
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ImageDetailedStyle, defStyleAttr, 0).also { styleAttr ->
            setText(styleAttr)
            styleAttr.recycle()
        }
    }

    private fun  setText(style: TypedArray) {
        title = style.getString(R.styleable.ImageDetailedStyle_componentTitle)
        image = style.getString(R.styleable.ImageDetailedStyle_componentImage)
    }

}
