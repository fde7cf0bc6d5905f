/*
 * Wraps one lazily built AlertDialog around the dialog_loading layout. Both are created on first
 * use and kept for the object's lifetime, so show and dismiss can be called repeatedly and in any
 * order.
 */
package com.jalrevio.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.R

/**
 * Non-cancelable progress dialog with an optional message. One dialog is reused: calling show()
 * again while it is showing only changes the message.
 */
class LoadingDialog(private val activity: Activity) {

    private val view: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null, false)
    }

    private val dialog: Dialog by lazy {
        AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(false)
            .create()
    }

    /** A null or empty msg hides the message and leaves only the progress indicator. */
    fun show(msg: String? = null) {
        // If the layout has no loadingMessage, the text update is skipped and the dialog is still
        // shown.
        view.findViewById<TextView>(R.id.loadingMessage)?.apply {
            text = msg ?: ""
            visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Showing on a finishing activity would throw BadTokenException.
        if (!dialog.isShowing && !activity.isFinishing) dialog.show()
    }

    fun dismiss() {
        // Calling dismiss before any show still builds the dialog through the lazy property, then
        // finds it not showing.
        if (dialog.isShowing) dialog.dismiss()
    }
}
