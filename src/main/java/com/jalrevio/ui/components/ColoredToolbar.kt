/*
 * Wraps an inflated toolbar layout in a frame. During construction it sets an uppercase title and
 * an optional white back arrow from XML attributes, and the same properties can change them later.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.ToolbarColoredBinding

class ColoredToolbar @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var showNavBack: Boolean = false
        set(value) {
            if(value) {
                binding.toolbar.setNavigationIcon(R.drawable.ic_link_back)
                // Only true installs the icon; setting false leaves whatever navigation icon is
                // already shown.
                binding.toolbar.navigationIcon?.setTint(Color.WHITE)
            }

            field = value
        }

    var toolbarTitle: String? = null
        set(value) {
            // A null title shows as empty text, and "home" shows as "HOME".
            binding.toolbar.title = value?.uppercase() ?: ""
            field = value
        }

    val binding: ToolbarColoredBinding by lazy {
        ToolbarColoredBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * This block sits after binding, so its lazy delegate already exists when the setters called
     * from setupView first touch binding and inflate the layout.
     */
    init {
        setupView()
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ToolbarStyle, defStyleAttr, 0).also { styleAttr ->
            setText(styleAttr)
            styleAttr.recycle()
        }
    }

    private fun  setText(style: TypedArray) {
        toolbarTitle = style.getString(R.styleable.ToolbarStyle_toolbarTitle)
        showNavBack = style.getBoolean(R.styleable.ToolbarStyle_showNavBack, false)
    }

    fun setNavigationOnClickListener(finish: () -> Unit) {
        binding.toolbar.setNavigationOnClickListener { finish.invoke() }
    }

}
