/*
 * Shows a user's photo loaded with Glide. It falls back to text initials when the load fails, and
 * to a default drawable when no user is set. Assigning userData starts the load, and the listener
 * callbacks then show or hide the initials view. Clicks on this component are passed to the
 * inflated root.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.UserPhotoBinding
import java.util.Locale

class UserPhotoComponent @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: UserPhotoBinding by lazy {
        UserPhotoBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        setupView()
    }

    /**
     * For a non-null value, the image loads with a colour placeholder; for null, the default
     * drawable loads and the initials are hidden. The callbacks capture this value, so a failure
     * reported later still shows this user's initials.
     */
    var userData: UserData? = null
        set(value) {
            if (value != null) {
                Glide.with(context).load(value.image).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.nameAbbreviation.visibility = View.VISIBLE
                        binding.nameAbbreviation.text = getInitials(value.name ?: "")
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.nameAbbreviation.visibility = View.GONE
                        return false
                    }
                }).placeholder(R.color.colorPrimary).into(binding.userPhoto)
            } else {
                Glide
                    .with(context)
                    .load(R.drawable.ic_perfil)
                    .into(binding.userPhoto)
                binding.nameAbbreviation.visibility = View.GONE
            }
            field = value
        }


    /**
     * Takes the first character of each space-separated word, skips the empty pieces left by
     * repeated spaces, and uppercases the result; for example, "ana  maria lopes" gives "AML", and
     * an empty name gives an empty string.
     */
    fun getInitials(str: String): String {
        if (str.isEmpty()) return ""
        return str.split(" ").fold("") { initials, name ->
            if (name.isNotEmpty()) "$initials${name[0]}"
            else initials
        }.uppercase(Locale.ROOT)
    }


    override fun setOnClickListener(l: OnClickListener?) {
        binding.root.setOnClickListener(l)
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.ImageDetailedStyle, defStyleAttr, 0)
            .also { }
            .recycle()
    }
}
