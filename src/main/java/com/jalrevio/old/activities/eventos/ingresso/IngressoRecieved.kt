/*
 * Holds a ticket being filled in. The type's id is copied once at construction, and the answers
 * are built once from the questions, so their number and order never change while each answer text
 * is edited in place.
 */
package com.jalrevio.old.activities.eventos.ingresso

import com.jalrevio.old.activities.eventos.PerguntaEvento
import java.io.Serializable

/**
 * A ticket being filled in before registration or payment: its type, the holder's name, and one
 * answer per question of the event, in the questions' order, each starting as "".
 */
class IngressoRecieved(
    val tipoIngresso: TipoIngresso,
    var utilizador: String,
    perguntas: List<PerguntaEvento>
) : Serializable {
    val idTipoIngresso: Int = tipoIngresso.id
    val respostas: List<Resposta> = perguntas.map { Resposta(it.id, "") }

    /** The answer to one question; checkbox answers hold the chosen options separated by ";". */
    data class Resposta(
        val idPergunta: Int,
        var resposta: String
    ) : Serializable
}
