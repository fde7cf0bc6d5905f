package com.jalrevio.old.commom_prefs

import java.io.Serializable
import java.util.Date

/**
 * The member record of a user in a church. The first ten parameters keep this order, because a
 * caller builds it positionally with ten arguments (id tenth); the rest are set by name. Data
 * class, because lists of users are searched and edited with contains and remove.
 */
data class Usuario(
    val nome: String? = null,
    val sobrenome: String? = null,
    val email: String? = null,
    val telefone: String? = null,
    val nivelPermissao: String? = null,
    val izzyned: Boolean? = null,
    val dataNascimento: Date? = null,
    val senha: String? = null,
    val congregacao: Congregacao? = null,
    val id: Int? = null,
    val flagAtivo: Boolean? = null,
    val image: Imagem? = null,
    /** The church the member belongs to. */
    val igreja: Cliente? = null
) : Serializable
