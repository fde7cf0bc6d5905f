package com.jalrevio.old.activities.conta

/**
 * A child registered by the user; id is what alterarCrianca takes. dataNascimento is an ISO date
 * (yyyy-MM-dd).
 */
data class FilhoUsuario(
    val id: String?,
    val nome: String?,
    val sobrenome: String? = null,
    val sexo: String? = null,
    val observacoes: String? = null,
    val dataNascimento: String? = null
)
