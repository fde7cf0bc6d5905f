/*
 * Models a church service as the API sends it, either recurring by weekday or one-off by date;
 * quando chooses between the two by whether recorrenciaShow is set.
 */
package com.jalrevio.cults

/**
 * A church service. A recurring one lists the weekdays it happens on, at horario ("19:30"); the
 * screens copy it once per recurrence and set recorrenciaShow to the one that copy shows. A
 * one-off service has its date and time in data ("2024-12-24T20:00:00"). Data class, because of
 * copy().
 */
data class Culto(
    val id: Int,
    val titulo: String?,
    val flagRecorrente: Boolean,
    val recorrencias: List<Recorrencia>?,
    val horario: String?,
    val data: String?
) {
    /**
     * Declared in the body, so it is outside equals, hashCode and copy(): every copy starts at
     * null and must be set after copying.
     */
    var recorrenciaShow: Recorrencia? = null

    /** One weekday of a recurring service: diaSemana 0 = Sunday .. 6 = Saturday. */
    data class Recorrencia(
        val diaSemana: Int
    )
}
