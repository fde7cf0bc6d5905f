/*
 * A FrameLayout that inflates its binding into itself and shows or hides as a whole. The lazy
 * binding is first touched in init, so the layout is attached during construction. The two setters
 * only change the message, and visibility is left to fadeIn and the close icon.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.text.HtmlCompat
import com.jalrevio.ui.databinding.SampleErrorComponentBinding

/**
 * Error banner: a message with an error icon and a close icon. It starts hidden; fadeIn() shows
 * it and the close icon hides it again.
 */
class ErrorComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: SampleErrorComponentBinding by lazy {
        SampleErrorComponentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        visibility = GONE
        binding.closeIcon.setOnClickListener {
            // Cancel a running fade so it cannot keep changing alpha after the banner is hidden.
            animate().cancel()
            visibility = GONE
        }
    }

    /** Shows msg as plain text. */
    fun setErrorText(msg: String) {
        // Clearing the movement method drops the link handling that an earlier setErrorTextLink
        // installed.
        binding.errorText.movementMethod = null
        binding.errorText.text = msg
    }

    /**
     * Shows msg as HTML; its links open when tapped, which needs LinkMovementMethod.
     */
    fun setErrorTextLink(msg: String) {
        binding.errorText.text = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.errorText.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Makes the banner visible and fades it in from transparent. */
    fun fadeIn() {
        animate().cancel()
        // Starting again from alpha 0 replays the fade even when the banner is already visible.
        alpha = 0f
        visibility = VISIBLE
        animate().alpha(1f).setDuration(FADE_DURATION_MS).start()
    }

    private companion object {
        const val FADE_DURATION_MS = 300L
    }
}
