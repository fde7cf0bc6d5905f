package com.jalrevio.old.activities.conta

/**
 * A child registered by the user; id is what alterarCrianca takes.
 */
data class FilhoUsuario(
    val id: String?,
    val nome: String?
)
