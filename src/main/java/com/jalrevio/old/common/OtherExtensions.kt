/*
 * Kotlin extensions used by the older screens: they turn phone numbers into display strings and
 * prices into currency text, make text fields act as pick-from-list pickers, and pull a server
 * message out of Retrofit HTTP errors. The picker helpers set click and focus listeners that open
 * an Anko alert list and then hide the soft keyboard, and removeOpcoes overwrites those same
 * listeners. Each error helper reads the response error body. OkHttp lets that body be consumed
 * only once, so only the first helper called on a given exception sees it.
 */
package com.jalrevio.old.common

import android.content.Context
import android.graphics.PorterDuff
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.jalrevio.old.activities.conta.ResponseCadastro
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.JalrevioAlertDialog
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.jetbrains.anko.alert
import org.jetbrains.anko.childrenRecursiveSequence
import retrofit2.HttpException

/**
 * Prefixes '+' and the country code to the national format with parentheses and hyphens stripped.
 * For example, code 55 with national form '(11) 98765-4321' gives '+55 11 987654321'. Any
 * exception leaves the empty string.
 */
fun Phonenumber.PhoneNumber.getNumeroFormatado(): String {
    var numFormatado = ""
    try {
        val country = countryCode.toString()
        numFormatado = "+$country " + PhoneNumberUtil.getInstance()
            .format(this, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replace("[()-]".toRegex(), "")
    } catch (e: Exception) {
    }
    return numFormatado
}

fun Context.displayAlertDialog(
    title: String,
    msg: String = "",
    containsHyperLink: Boolean = false,
    callback: () -> Unit = {}
) {
    JalrevioAlertDialog(this).show(title, msg, containsHyperLink = containsHyperLink, callback = callback)
}

/**
 * A null receiver prints as zero in the same currency. The number layout follows the device
 * locale, while the currency comes from the moeda code in Prefs.infoIgreja.
 */
fun Float?.prettyPrice(context: Context): String{
    val instancia = NumberFormat.getCurrencyInstance(Locale.getDefault())
    instancia.currency =  Currency.getInstance(Prefs.infoIgreja?.moeda)
    return if (this == null)
        instancia.format(0f)
    else
        instancia.format(this)
}

/**
 * The list opens on a click and also whenever the field gains focus, so moving into the field
 * shows it. Picking an item runs callback first and then hides the keyboard, and cancelling only
 * hides the keyboard.
 */
fun <T> EditText.addOpcoes(opcoes: List<T>, callback: (T) -> Unit) {
    val click = {
        context.alert {
            items(opcoes) { _, item, _ ->
                callback(item)
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
            onCancelled {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
        }.show()
    }
    setOnClickListener { click() }
    setOnFocusChangeListener { v, hasFocus ->
        if (hasFocus)
            click()
    }
}

fun <T> TextInputLayout.addOpcoes(opcoes: List<T>, callback: (T) -> Unit) {
    val click = {
        context.alert {
            items(opcoes) { _, item, _ ->
                callback(item)
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
            onCancelled {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
        }.show()
    }
    setOnClickListener { click() }
    // Only the EditText descendants present at call time get listeners, so call this after the
    // layout's children are in place.
    childrenRecursiveSequence().forEach {
        if (it is EditText) {
            it.setOnClickListener { click() }
            it.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                    click()
            }
        }
    }
}

/**
 * Replaces the listeners set by addOpcoes with no-ops on the layout and its EditText descendants,
 * so taps and focus no longer open the list.
 */
fun TextInputLayout.removeOpcoes() {
    val click = fun() {}
    setOnClickListener { click() }
    childrenRecursiveSequence().forEach {
        if (it is EditText) {
            it.setOnClickListener { click() }
            it.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) click()
            }
        }
    }
}

/**
 * Returns the string under the top-level key message of the JSON error body. It returns null when
 * the body is absent, is not a JSON object or lacks that key.
 */
fun HttpException.fetchErrorMessage(): String? {
    var msg: String? = null
    try {
        val errBody = response()?.errorBody()?.string()
        val jsonfied = Gson().fromJson<JsonElement>(errBody, JsonElement::class.java)
        msg = jsonfied.asJsonObject.get("message").asString
    } catch (e: Exception) {

    }
    return msg
}

/**
 * Returns the first entry of errors.email in the body parsed as ResponseCadastro, or null if any
 * step is missing or parsing fails.
 */
fun HttpException.fetchCadastroErrorMsg(): String? {
    var msg: String? = null
    try {
        val errBody = response()?.errorBody()?.string()
        val cadastroErr = Gson().fromJson(errBody, ResponseCadastro::class.java)
        msg = cadastroErr.errors?.email?.firstOrNull()
    } catch (e: Exception) {

    }
    return msg
}

/**
 * Unlike fetchErrorMessage, a parsed body whose error has no message yields an empty string, while
 * a failed parse still yields null.
 */
fun HttpException.fetchMessage(): String? {
    var msg: String? = null
    try {
        val errBody = response()?.errorBody()?.string()
        val cadastroErr = Gson().fromJson(errBody, ResponseCadastro::class.java)
        msg = cadastroErr.error?.message ?: ""
    } catch (e: Exception) {

    }
    return msg
}
/**
 * Tints the drawable resource with the given color resource and sets it as the right compound
 * drawable, clearing the other three sides. SRC_ATOP keeps the icon's own transparency.
 */
fun TextInputEditText.drawableTint(myDrawable: Int, color: Int, context: Context){
    val eyeDrawable = ContextCompat.getDrawable(context, myDrawable)!!
    val wrapEye = DrawableCompat.wrap(eyeDrawable)
    DrawableCompat.setTint(wrapEye, ContextCompat.getColor(context, color))
    DrawableCompat.setTintMode(wrapEye, PorterDuff.Mode.SRC_ATOP)
    setCompoundDrawablesWithIntrinsicBounds(null, null, wrapEye, null)
}
