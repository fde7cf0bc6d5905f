/*
 * Formats digits typed into an EditText by a '#' mask. applyMask builds the masked text.
 * cursorAfterDigits maps the old cursor onto it. The isUpdating flag keeps the watcher's own
 * replace from reaching onChange.
 */
package com.jalrevio.ui

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/** Placeholder for one digit in a mask such as "(##) #####-####". */
private const val MASK_DIGIT = '#'

/**
 * Adds a TextWatcher that reports every change to onChange, with the status of the callback it
 * came from.
 *
 * A null or empty mask leaves the text as typed. Otherwise only the digits typed are kept and
 * placed into the mask's '#' slots, and the other mask characters are inserted between them:
 * mask "(##) #####-####" and typed "11987654321" give "(11) 98765-4321". A literal is only written
 * when a digit follows it, so deleting works through it, and digits past the last slot are
 * dropped. The rewrite happens in afterTextChanged; the changes it causes itself are not reported,
 * so onChange sees one BEFORE/ON/AFTER round per edit, the AFTER one with the masked text.
 */
fun EditText.addMaskToTextChangeListener(
    mask: String?,
    onChange: (text: String, status: EditTextStatus) -> Unit
) {
    addTextChangedListener(object : TextWatcher {
        // True while this watcher rewrites the text, so the nested callbacks are ignored.
        private var isUpdating = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if (isUpdating) return
            onChange(s?.toString() ?: "", EditTextStatus.BEFORE_EDIT)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (isUpdating) return
            onChange(s?.toString() ?: "", EditTextStatus.ON_EDIT)
        }

        override fun afterTextChanged(s: Editable?) {
            if (isUpdating) return
            // Without a mask the text is never rewritten, but AFTER_EDIT is still reported below.
            if (s != null && !mask.isNullOrEmpty()) {
                val current = s.toString()
                val masked = applyMask(mask, current)
                // Equal text is left alone, which avoids a needless replace and keeps the cursor
                // where the user put it.
                if (masked != current) {
                    // Keeps the cursor after the same number of digits as before the rewrite.
                    val cursor = Selection.getSelectionEnd(s).coerceIn(0, current.length)
                    val digitsBeforeCursor = current.substring(0, cursor).count { it.isDigit() }
                    isUpdating = true
                    try {
                        // finally clears the flag even if replace throws, so the watcher is never
                        // left muted.
                        s.replace(0, s.length, masked)
                    } finally {
                        isUpdating = false
                    }
                    Selection.setSelection(s, cursorAfterDigits(s.toString(), digitsBeforeCursor))
                }
            }
            onChange(s?.toString() ?: "", EditTextStatus.AFTER_EDIT)
        }
    })
}

/**
 * Puts the digits of text into the '#' slots of mask. Literals are written only while digits
 * remain, so the result never ends with a literal.
 */
internal fun applyMask(mask: String, text: String): String {
    // All non-digits are dropped, including the mask's own literals, so an already masked text
    // masks to itself.
    val digits = text.filter { it.isDigit() }
    val result = StringBuilder()
    var index = 0
    for (maskChar in mask) {
        // Stop as soon as the digits run out, before writing the next literal. With mask "(##)
        // #####-####", "119" gives "(11) 9" and "11" gives "(11".
        if (index >= digits.length) break
        if (maskChar == MASK_DIGIT) {
            result.append(digits[index])
            index++
        } else {
            result.append(maskChar)
        }
    }
    return result.toString()
}

/** Position just after the given number of digits in text; 0 digits gives 0. */
private fun cursorAfterDigits(text: String, digits: Int): Int {
    if (digits <= 0) return 0
    var seen = 0
    text.forEachIndexed { position, c ->
        if (c.isDigit()) {
            seen++
            if (seen == digits) return position + 1
        }
    }
    // Reached when text has fewer digits than asked, so the cursor goes to the end.
    return text.length
}
