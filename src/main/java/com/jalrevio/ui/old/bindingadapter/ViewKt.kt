/*
 * Data binding adapters for layout attributes: one switches a view between VISIBLE and GONE, one
 * sets a TextView's movement method, and one renders an HTML string as trimmed styled text.
 */
@file:JvmName("ViewKt")

package com.jalrevio.ui.old.bindingadapter

import android.text.method.MovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.databinding.BindingAdapter

@BindingAdapter("goneUnless")
fun View.goneUnless(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("app:movementMethod")
fun setMovementMethod(textView: TextView, movementMethod: MovementMethod?) {
    textView.movementMethod = movementMethod
}

@BindingAdapter("app:formatHtmlText")
fun TextView.textHtmlFormatter(text: String?) {
    // A null string renders as empty text, and trim drops leading and trailing whitespace left by
    // the HTML parse.
    text.let {
        HtmlCompat.fromHtml(it ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
    }.let { this.text = it }
}
