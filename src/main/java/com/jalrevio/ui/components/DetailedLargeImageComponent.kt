/*
 * A FrameLayout that inflates a large image card into itself and exposes properties whose setters
 * push each value straight into the bound views. The binding is lazy, so the first setter call,
 * made from init while XML attributes are read, is what inflates the layout. Only title,
 * description and image are read from XML; the other properties can only be set from code. Every
 * setter stores its value, but isLive, date, sharableAction and playIcon only ever make a view
 * visible.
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
import com.jalrevio.ui.databinding.LargeImageDetailedComponentBinding

class DetailedLargeImageComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the card layout becomes this view's child on first
     * access.
     */
    val binding by lazy {
        LargeImageDetailedComponentBinding.inflate(
            LayoutInflater.from(context),
            this, true
        )
    }

    var cardSize: Int? = null
        set(value) {
            field = value
            value?.let {
                // The value goes straight into layoutParams.width, so it is in pixels (or a
                // LayoutParams constant). Null leaves the width unchanged.
                val layoutParams = binding.cardImage.layoutParams
                layoutParams.width = it
                binding.cardImage.layoutParams = layoutParams
                binding.cardImage.requestLayout()
            }
        }

    var title: String? = null
        set(value) {
            // Null is shown as an empty string.
            value.let { binding.titleLargeComponent.text = it ?: "" }
            field = value
        }

    var isLive: Boolean = false
        set(value) {
            field = value
            // Only true touches the view; false leaves the indicator's visibility as it was.
            if (value) binding.liveIndicator.visibility = VISIBLE
        }

    var date: String? = null
        set(value) {
            // Null leaves the date view's text and visibility unchanged.
            value?.let {
                binding.dateInfo.visibility = VISIBLE
                binding.dateInfo.text = it
            }
            field = value
        }

    var description: String? = null
        set(value) {
            value.let {
                // Both null and "" hide the description.
                if (value?.isNotEmpty() == true) {
                    binding.descriptionLargeComponent.text = it
                    binding.descriptionLargeComponent.visibility = VISIBLE
                } else binding.descriptionLargeComponent.visibility = GONE
            }
            field = value
        }

    var image: String? = null
        set(value) {
            // Called from init with whatever the attribute held, including null when it is absent.
            Glide.with(context).load(value).placeholder(R.drawable.bg_gradiente_mural_oracao)
                .into(binding.imageLargeComponent)
            field = value
        }

    var tags: List<String>? = null
        set(value) {
            // Old chips are cleared first, so setting the list again replaces the tags rather than
            // appending to them.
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

    var sharableAction: (() -> (Unit))? = null
        set(value) {
            field = value
            // Null leaves both the icon and any earlier click listener in place.
            value?.let {
                binding.sharableIcon.visibility = VISIBLE
                binding.sharableIcon.setOnClickListener { value.invoke() }
            }
        }

    var playIcon: Boolean = false
        set(value) {
            field = value
            if (value) binding.playIcon.visibility = VISIBLE
        }

    init {
        setupView()
    }

    private fun setupView() {
        // The TypedArray is recycled as soon as the three attributes are copied into the
        // properties.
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
}
