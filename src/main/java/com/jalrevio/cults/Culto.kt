package com.jalrevio.cults

/**
 * A church service. A recurring one lists the weekdays it happens on; the screens copy it once per
 * recurrence and set recorrenciaShow to the one that copy shows. Data class, because of copy().
 */
data class Culto(
    val id: Int,
    val flagRecorrente: Boolean,
    val recorrencias: List<Recorrencia>?
) {
    var recorrenciaShow: Recorrencia? = null

    /** One weekday of a recurring service: diaSemana 0 = Sunday .. 6 = Saturday. */
    data class Recorrencia(
        val diaSemana: Int
    )
}
