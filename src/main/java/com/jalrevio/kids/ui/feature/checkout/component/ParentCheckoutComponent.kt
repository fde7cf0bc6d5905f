/*
 * Frame layout that reads its styled attributes once, at construction, and passes them to its
 * title and image setup steps.
 */
package com.jalrevio.kids.ui.feature.checkout.component

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalrevio.kids.R
import com.jalrevio.kids.databinding.ParentCheckoutComponentBinding

class ParentCheckoutComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this layout only on first access, because init does not touch it.
     */
    val binding by lazy {
        ParentCheckoutComponentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        this.setupView()
    }

    private fun setupView() {
        // The TypedArray is recycled right after both setup steps run, so neither step may keep a
        // reference to it.
        this.context.obtainStyledAttributes(
            attrs,
            R.styleable.ButtonManagementComponent,
            defStyleAttr,
            0
        ).also {
            this.setupTitle(it)
            this.setupImage(it)
        }.recycle()
    }


    private fun setupTitle(style: TypedArray) {
    }

    private fun setupImage(style: TypedArray) {
    }


}
