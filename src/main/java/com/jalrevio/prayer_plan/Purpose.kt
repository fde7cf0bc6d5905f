package com.jalrevio.prayer_plan

import com.jalrevio.commons.extension.getDate
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A prayer purpose of the member's plan, as the server computes it from what it stores: the day
 * of the period today is (diaAtual, 1..dias), the share of days checked in (progresso, 0..100),
 * whether it is over (finalizado: every day checked in, or the period past) and whether today's
 * check-in is done. Dates are yyyy-MM-dd; horaLembrete is HH:mm when lembrete is on.
 */
data class Purpose(
    val id: Int,
    val titulo: String,
    val dias: Int,
    val dataInicio: String,
    val dataFim: String,
    val lembrete: Boolean,
    val horaLembrete: String?,
    val diaAtual: Int,
    val progresso: Int,
    val finalizado: Boolean,
    val checkInHoje: Boolean,
    val checkIns: List<CheckIn>?
)

/** One day's check-in: its day of the period and its date. */
data class CheckIn(val id: Int, val dia: Int, val data: String)

/** A yyyy-MM-dd date as dd/MM/yyyy. */
internal fun shownDate(isoDate: String): String =
    getDate(isoDate, "yyyy-MM-dd")?.let { SimpleDateFormat("dd/MM/yyyy", Locale.US).format(it) } ?: isoDate
