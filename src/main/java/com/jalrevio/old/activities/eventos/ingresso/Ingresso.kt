package com.jalrevio.old.activities.eventos.ingresso

import com.jalrevio.old.activities.eventos.Evento
import java.io.Serializable

/**
 * An issued ticket; utilizador is the holder's name. Serializable, because lists of tickets go in
 * Intent extras.
 */
data class Ingresso(
    val id: Int,
    val evento: Evento?,
    val utilizador: String?,
    val descricaoTipoIngresso: String?,
    /** "EMITIDO", or "AGUARDANDO_PAGAMENTO" for a ticket to be paid in cash or by transfer. */
    val status: String?
) : Serializable
