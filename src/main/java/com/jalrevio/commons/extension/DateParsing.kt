/*
 * Extension forms of getDate and mapIntToDiaPluralAbreviado; each one only calls the top-level
 * function.
 */
@file:JvmName("DateParsing")

package com.jalrevio.commons.extension

import android.content.Context

fun String.getDate(pattern: String) = getDate(this, pattern)

fun Int?.mapIntToDiaPluralAbreviado(context: Context) = mapIntToDiaPluralAbreviado(this, context)
