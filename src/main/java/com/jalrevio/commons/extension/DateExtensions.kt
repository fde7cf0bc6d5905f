/*
 * Reads the server's date strings and turns them into the forms shown on screen, and gives weekday
 * names from a string array.
 */
package com.jalrevio.commons.extension

import android.content.Context
import com.jalrevio.commons.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The server's date-time form, as in "2024-03-10T19:30:00". */
private const val SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss"

/**
 * Returns null for a null string or one that does not parse in pattern, instead of throwing; any
 * names in the pattern are read in the device's locale.
 */
fun getDate(date: String?, pattern: String): Date? = try {
    date?.let { SimpleDateFormat(pattern, Locale.getDefault()).parse(it) }
} catch (e: ParseException) {
    null
}

/** A start date and time shown as in "10/03/2024 às 19:30". */
fun String.formatShownDateTime(context: Context): String? =
    getDate(this, SERVER_DATE_TIME)?.let {
        // Parsing and formatting use the same device zone, so the day and time shown are those
        // written in the string.
        SimpleDateFormat(context.getString(R.string.data_hora_format), Locale.getDefault()).format(it)
    }

/** A date shown as in "10/03/2024". */
fun String.formatDataToString(context: Context): String? =
    getDate(this, SERVER_DATE_TIME)?.let {
        SimpleDateFormat(context.getString(R.string.data_format), Locale.getDefault()).format(it)
    }

/** The day a sale opens, shown as in "10/03/2024 às 19:30"; "" without a date. */
fun String?.formataDataDisponibilidade(context: Context): String = this?.formatShownDateTime(context) ?: ""

/** A weekday number, 0 = Sunday, as its short plural name ("Domingos", "Seg."...). */
fun mapIntToDiaPluralAbreviado(dia: Int?, context: Context): String? =
    dia?.let { context.resources.getStringArray(R.array.dias_semana_plural_abreviado).getOrNull(it) }
