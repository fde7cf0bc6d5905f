/*
 * Hides the soft keyboard for the focused view, and turns a null String into "" and a null Boolean
 * into false.
 */
package com.jalrevio.commons.extension

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun String?.handleOpt(): String = this ?: ""

fun Boolean?.handleOpt(): Boolean = this ?: false
