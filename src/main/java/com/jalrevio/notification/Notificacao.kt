package com.jalrevio.notification

/** A message of the member's notification inbox; visto is false until the member has seen it. */
data class Notificacao(
    val id: Int,
    val titulo: String?,
    val mensagem: String?,
    val visto: Boolean
)
