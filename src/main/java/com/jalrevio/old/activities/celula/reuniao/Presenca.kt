package com.jalrevio.old.activities.celula.reuniao

import java.io.Serializable

/**
 * One person marked present in a meeting report: the participation's id for a member, or the
 * leader's or co-leader's id; the other two are null. A data class, as the attendance list is
 * searched with contains and remove.
 */
data class Presenca(
    val participante: Int?,
    val lider: Int?,
    val colider: Int?
) : Serializable
