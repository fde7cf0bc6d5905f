/*
 * Gson-filled model of one event, kept Serializable so the whole object travels between screens.
 * MetodoPagamento is nested and Serializable too, since its list is part of the event.
 */
package com.jalrevio.old.activities.eventos

import com.jalrevio.old.activities.eventos.ingresso.TipoIngresso
import java.io.Serializable

/**
 * An event with its ticket types and the questions each ticket holder answers. informacoes is the
 * participation terms (HTML). camposDinamicos is reassigned after loading (sorted by ordem), and
 * qntIngresosComprados is set by the app from the tickets already bought. Serializable, because it
 * goes in Intent extras.
 */
data class Evento(
    val id: Int,
    val nome: String?,
    val informacoes: String?,
    val gratuito: Boolean,
    val flagAssumirTaxasServico: Boolean?,
    val metodosPagamento: List<MetodoPagamento>?,
    val informacoesPagamentoDinheiroTransferencia: String?,
    val tiposIngresso: List<TipoIngresso>?,
    var camposDinamicos: List<PerguntaEvento>?,
    /** Shown on the event screens: the description (HTML), the place and the start ("yyyy-MM-dd'T'HH:mm:ss"). */
    val descricao: String?,
    val local: String?,
    val dataInicio: String?
) : Serializable {
    /**
     * Declared in the class body, not the constructor, so it is left out of equals, hashCode,
     * toString and copy, and a copy starts again at 0.
     */
    var qntIngresosComprados: Int = 0

    /** A payment method the event accepts; codigo is e.g. "DINHEIRO" or "TRANSFERENCIA". */
    data class MetodoPagamento(
        val codigo: String?
    ) : Serializable
}
