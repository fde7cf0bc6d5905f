package com.jalrevio.old.commom_prefs

/**
 * A social-network link of the church. icon is a drawable resource the app picks from codigo; the
 * server does not send it.
 */
data class RedesSociais(
    val descricao: String?,
    val codigo: String?,
    val link: String?,
    val icon: Int? = null
)
