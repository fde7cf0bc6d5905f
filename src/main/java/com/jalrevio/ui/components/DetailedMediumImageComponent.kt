/*
 * A FrameLayout that shows a medium image card, set up the same way as the large one: a lazy
 * binding inflated into this view and setters that write into the bound views. title, description
 * and image are read from XML during init. The image setter reads placeholder when it loads, so
 * the placeholder has to be set before the image, and setImageWithPlaceholder assigns them in that
 * order.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.ComponentItemTagBinding
import com.jalrevio.ui.databinding.MediumImageDetailedComponentBinding

class DetailedMediumImageComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding by lazy {
        MediumImageDetailedComponentBinding.inflate(
            LayoutInflater.from(context),
            this, true
        )
    }

    /**
     * Drawable resource id used while the image loads; null falls back to the default placeholder.
     * Changing it has no effect until image is set again.
     */
    var placeholder: Int? = null

    var title: String? = null
        set(value) {
            // Null title or description is shown as an empty string, and the view stays visible.
            value.let { binding.titleMediumComponent.text = it ?: "" }
            field = value
        }

    var description: String? = null
        set(value) {
            value.let { binding.descriptionMediumComponent.text = it ?: "" }
            field = value
        }

    var image: String? = null
        set(value) {
            // During init placeholder is still null, so XML images always load with the default
            // placeholder.
            Glide
                .with(context)
                .load(value)
                .placeholder(placeholder ?: R.drawable.placeholder_celula)
                .into(binding.imageMediumComponent)
            field = value
        }

    var tags: List<String>? = null
        set(value) {
            // Chips are removed first so each assignment replaces the tag list; an empty or null
            // list hides the row.
            binding.layoutTags.removeAllViews()
            if (!value.isNullOrEmpty()) {
                for (tag in value) {
                    val tagsList =
                        ComponentItemTagBinding.inflate(LayoutInflater.from(context), this, false)
                    tagsList.textTag.text = tag
                    binding.layoutTags.addView(tagsList.root)
                }
                binding.layoutTags.visibility = VISIBLE
            } else binding.layoutTags.visibility = GONE
            field = value
        }

    init {
        setupView()
    }

    private fun setupView() {
        val styleSet =
            context.obtainStyledAttributes(attrs, R.styleable.ImageDetailedStyle, defStyleAttr, 0)
        setText(styleSet)
        styleSet.recycle()
    }

    private fun setText(style: TypedArray) {
        title = style.getString(R.styleable.ImageDetailedStyle_componentTitle)
        description = style.getString(R.styleable.ImageDetailedStyle_componentDescription)
        image = style.getString(R.styleable.ImageDetailedStyle_componentImage)
    }

    /**
     * The placeholder is stored first because the image setter reads it while it starts the load.
     */
    fun setImageWithPlaceholder(image: String?, placeholder: Int) {
        this.placeholder = placeholder
        this.image = image
    }
}
