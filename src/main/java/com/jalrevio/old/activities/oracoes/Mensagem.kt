package com.jalrevio.old.activities.oracoes

/** A comment on a prayer request, by the account idUsuario. */
data class Mensagem(
    val id: Int,
    val idUsuario: Int,
    val mensagem: String,
    val nome: String
)
