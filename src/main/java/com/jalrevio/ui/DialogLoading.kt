/*
 * Inflates dialog_loading, hides its message view and wraps it in a new AlertDialog on every call.
 * Each caller therefore owns a separate dialog.
 */
package com.jalrevio.ui

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A non-cancelable progress dialog with no message, built but not shown: callers show() and
 * dismiss() it themselves.
 */
fun Activity.jalrevioDialogLoading(): Dialog {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null, false)
    view.findViewById<TextView>(R.id.loadingMessage)?.visibility = View.GONE
    return AlertDialog.Builder(this)
        .setView(view)
        .setCancelable(false)
        .create()
}
