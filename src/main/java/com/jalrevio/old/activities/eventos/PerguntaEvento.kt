package com.jalrevio.old.activities.eventos

import java.io.Serializable

/**
 * A question of an event's form (an element of Evento.camposDinamicos). tipo is "text", "radio" or
 * "checkbox"; opcoes holds the choices separated by ";". Questions are shown in ordem order.
 */
data class PerguntaEvento(
    val id: Int,
    val ordem: Int,
    val tipo: String?,
    val descricao: String?,
    val flagObrigatorio: Boolean,
    val opcoes: String?
) : Serializable
