package com.jalrevio.old.activities.conta

/**
 * A document of the user's account.
 */
data class Documento(
    val id: Int,
    val tipo: String? = null,
    val numero: String? = null
)
