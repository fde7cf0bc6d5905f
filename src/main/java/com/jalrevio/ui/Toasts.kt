/*
 * Both helpers share showJalrevioToast, which inflates ToastLayoutBinding and sets the background,
 * icon and white text. It then shows the result as a long toast with a custom view.
 */
package com.jalrevio.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.DrawableRes
import com.jalrevio.ui.databinding.ToastLayoutBinding

/** Long toast with the success look: green background and an info icon. */
fun Context.jalrevioSuccessToast(msg: String) {
    showJalrevioToast(msg, R.drawable.toast_success_bg, android.R.drawable.ic_dialog_info)
}

/** Long toast with the failure look: red background and an alert icon. */
fun Context.jalrevioFailureToast(msg: String) {
    showJalrevioToast(msg, R.drawable.toast_failure_bg, android.R.drawable.ic_dialog_alert)
}

// Toast.setView is deprecated, but a custom view is still shown while the app is in the
// foreground, which is where these are called from.
@Suppress("DEPRECATION")
private fun Context.showJalrevioToast(
    msg: String,
    @DrawableRes background: Int,
    @DrawableRes icon: Int
) {
    val binding = ToastLayoutBinding.inflate(LayoutInflater.from(this))
    binding.toastLayoutRoot.setBackgroundResource(background)
    binding.toastImage.setImageResource(icon)
    // The colour is set in code and overrides the layout's, so the text stays white on both
    // backgrounds.
    binding.toastText.setTextColor(Color.WHITE)
    binding.toastText.text = msg

    // The view is inflated with the caller's context and its theme. The toast itself is created on
    // applicationContext.
    Toast(applicationContext).apply {
        duration = Toast.LENGTH_LONG
        view = binding.root
    }.show()
}
