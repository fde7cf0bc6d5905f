/*
 * Wraps a toolbar layout whose title and back icon come from XML attributes at construction or
 * from later property assignments. Navigation clicks are forwarded to a lambda the caller
 * supplies.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.ToolbarTransparentBinding

class TransparentToolbar @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val binding: ToolbarTransparentBinding by lazy {
        ToolbarTransparentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * A null title is shown as an empty string, while the field keeps null.
     */
    var toolbarTitle: String? = null
        set(value) {
            binding.toolbar.title = value ?: ""
            field = value
        }

    /**
     * Only a true value changes the toolbar, by adding the back icon; assigning false stores the
     * flag without removing an icon that is already shown.
     */
    var showNavBack: Boolean = false
        set(value) {
            if (value) binding.toolbar.setNavigationIcon(R.drawable.ic_link_back)
            field = value
        }

    init {
        setupView()
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ToolbarStyle, defStyleAttr, 0)
            .also {
                setText(it)
            }.recycle()
    }

    private fun setText(style: TypedArray) {
        toolbarTitle = style.getString(R.styleable.ToolbarStyle_toolbarTitle)
        showNavBack = style.getBoolean(R.styleable.ToolbarStyle_showNavBack, false)
    }

    /**
     * Calling this again replaces the earlier action, because the toolbar keeps a single
     * navigation listener.
     */
    fun setNavigationOnClickListener(finish: () -> Unit) {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
