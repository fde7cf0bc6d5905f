/*
 * A horizontal row of a country-code label and a phone EditText that takes the remaining width.
 * region drives both: setEmptyDefault sets it and the label, and phoneNumber parses the typed text
 * with libphonenumber against it. init calls setEmptyDefault(null), so the default region applies
 * until a caller picks another.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.jalrevio.ui.R
import java.util.Locale

/**
 * Phone field of one country: its "+CC" code, then the number as typed (a number typed with its
 * own "+CC" keeps that code).
 */
class IntlPhoneInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val util = PhoneNumberUtil.getInstance()
    private var region = DEFAULT_REGION
    private val code = TextView(context)
    private val number = EditText(context).apply { inputType = InputType.TYPE_CLASS_PHONE }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(code)
        addView(number, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        setEmptyDefault(null)
    }

    /** Chooses the country by its ISO 3166 code; a missing or unknown code chooses the device's. */
    fun setEmptyDefault(iso: String?) {
        // Unsupported codes such as "XX" fall back to DEFAULT_REGION. Lower case is accepted, so
        // "br" becomes "BR".
        region = iso?.uppercase(Locale.ROOT)?.takeIf { it in util.supportedRegions } ?: DEFAULT_REGION
        code.text = "+${util.getCountryCodeForRegion(region)}"
    }

    /** The typed number, or null when the field is empty or holds no phone number. */
    val phoneNumber: Phonenumber.PhoneNumber?
        get() = try {
            // Text starting with "+" is parsed with its own country code; otherwise region
            // supplies it. For example, "11987654321" with region BR gives country code 55.
            util.parse(number.text.toString(), region)
        } catch (e: NumberParseException) {
            null
        }

    fun updateTextSize(sp: Float) {
        code.textSize = sp
        number.textSize = sp
    }

    fun updateTextColor(color: Int) {
        code.setTextColor(color)
        number.setTextColor(color)
    }

    /** The bordered look of the other login fields. */
    fun updateBackground() {
        background = ContextCompat.getDrawable(context, R.drawable.gray_border_rounded_shape_bg_color)
    }

    private companion object {
        /**
         * Evaluated once. The locale's country may be empty or three characters long, and anything
         * that is not exactly two characters falls back to "BR".
         */
        val DEFAULT_REGION: String = Locale.getDefault().country.takeIf { it.length == 2 } ?: "BR"
    }
}
