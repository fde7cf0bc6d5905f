/*
 * Holds the shapes of the prayer wall's requests, the accounts praying for them, and the reply to
 * a comment.
 */
package com.jalrevio.old.activities.oracoes

/**
 * A prayer request of the church's wall. idUsuario is the account that asked for it; mensagens
 * are its comments, newest first, and orando the accounts praying for it.
 */
data class Oracao(
    val id: Int,
    val idUsuario: Int,
    val nome: String?,
    val motivo: String?,
    val mensagem: String?,
    val imageName: String?,
    val mensagens: MutableList<Mensagem>?,
    val orando: List<Orando>?
)

/**
 * One account praying for a request; only the account id is kept.
 */
data class Orando(val idUsuario: Int)

/** The answer to a comment: code 200 and status true when it was stored. */
data class ResponseMensagem(val code: Int, val status: Boolean)
