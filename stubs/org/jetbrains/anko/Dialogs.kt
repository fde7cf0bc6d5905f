// Stand-in for the Anko library, which is not served here: only the members this app calls.
@file:Suppress("DEPRECATION") // ProgressDialog

package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

/** Collects the settings of an android.app.AlertDialog; [show] builds and shows it. */
class AlertBuilder(val ctx: Context, message: CharSequence? = null) {
    private val builder = AlertDialog.Builder(ctx)

    init {
        if (message != null) builder.setMessage(message)
    }

    var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        val labels = items.map { it.toString() }.toTypedArray()
        builder.setItems(labels) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    fun positiveButton(@StringRes buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(@StringRes buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(this).apply(init)

/**
 * Anko's alert also takes an optional title before init, but there is no title here.
 */
fun Context.alert(message: CharSequence, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    AlertBuilder(this, message).apply { init?.invoke(this) }

fun Context.alert(@StringRes message: Int, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    alert(getText(message), init)

/** Shows an indeterminate ProgressDialog with [message], after applying [init] to it. */
fun Context.indeterminateProgressDialog(message: CharSequence?, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        init?.invoke(this)
        show()
    }

fun Context.indeterminateProgressDialog(@StringRes message: Int, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    indeterminateProgressDialog(getText(message), init)
