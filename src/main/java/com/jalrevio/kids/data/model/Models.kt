/*
 * Shapes that the kids server's JSON replies are read into, plus the kid that a registration
 * sends. Family nests its kids and responsibles, and each responsible nests its user account.
 * Checkin holds what a ticket shows: the kid, the room session, the responsible, the code and the
 * creation time. RequestCheckin and Checkout declare no fields, so their replies only confirm that
 * the call succeeded. Kid is the one shape used in both directions: read from lists and sent back
 * as form parts.
 */
package com.jalrevio.kids.data.model

import com.jalrevio.old.commom_prefs.Imagem
import java.io.Serializable

/**
 * A child of a family. The server sends birthDate as "yyyy-MM-dd'T'HH:mm:ssZ" and the restrictions
 * and observations as their descriptions (null for none); the has.../...Description fields are
 * what a registration sends. Data class, because a kid is looked up in the check-in list by value;
 * Serializable, because it travels in the "kid" extra.
 */
data class Kid(
    val id: Int? = null,
    val name: String? = null,
    val lastName: String? = null,
    val birthDate: String? = null,
    val gender: String? = null,
    val specialNeeds: Boolean? = null,
    val specialNeedsDescription: String? = null,
    val foodRestriction: String? = null,
    val medicalObservations: String? = null,
    val image: Imagem? = null,
    val hasAllergies: Boolean? = null,
    val allergiesDescription: String? = null,
    val hasMedicalObservations: Boolean? = null,
    val medicalObservationsDescription: String? = null
) : Serializable

/** The signed-in member's family in a church: its kids and responsibles. */
data class Family(
    val id: Int,
    val name: String?,
    val image: Imagem?,
    val kids: List<Kid> = emptyList(),
    val responsibles: List<Responsavel> = emptyList()
) {
    /** A responsible; guest for an invited one, pending while the invitation is not accepted. */
    data class Responsavel(
        val id: Int,
        val user: User,
        val guest: Boolean,
        val pending: Boolean,
        val photo: Imagem?
    )

    /** The responsible's account. */
    data class User(val id: Int, val fullName: String?, val email: String?)
}

/** An open check-in: the kid's ticket. */
data class Checkin(
    val id: Int,
    val kid: Kid,
    val roomSession: RoomSession,
    val responsable: Family.Responsavel,
    val code: String?,
    val createdAt: String?
) {
    /**
     * Only the room's name is declared; the parser ignores any other fields of the session.
     */
    data class RoomSession(val name: String?)
}

/** A check-in request, to be confirmed by the room's QR code; the app reads none of its fields. */
class RequestCheckin

/** The server's answer to a scanned QR code. */
data class ResponseQRCode(val message: String?)

/** A closed check-in; the app reads none of its fields. */
class Checkout
