/*
 * Describes one ticket type as the server sends it, plus two counters that the screens change in
 * place. expirado parses the end-of-publication text and compares it with the current time.
 * dataFimPublicacaoString leaves the display formatting to a shared extension.
 */
package com.jalrevio.old.activities.eventos.ingresso

import android.content.Context
import com.jalrevio.commons.extension.formataDataDisponibilidade
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A ticket type of an event. The same objects are shared by the screens and changed in place:
 * quantidadeComprar is how many the user picked, and quantidadePodeComprar the most they may pick
 * (the lower of quantidade and limitePorUsuario, set after loading). The publication dates are the
 * server's "yyyy-MM-dd'T'HH:mm:ss" text.
 */
data class TipoIngresso(
    val id: Int,
    val descricao: String?,
    val detalhes: String?,
    val valor: Float?,
    val quantidade: Int,
    val limitePorUsuario: Int,
    val flagPossuiConteudo: Boolean,
    val flagVendaDisponivel: Boolean,
    val flagEsgotado: Boolean,
    val dataInicioPublicacao: String?,
    val dataFimPublicacao: String?
) : Serializable {
    /**
     * These are declared in the body, so they take no part in equals, hashCode, toString or copy,
     * and a copy starts both at 0.
     */
    var quantidadeComprar: Int = 0
    var quantidadePodeComprar: Int = 0

    /** The end of sale as shown to the user; "" without a date. */
    fun dataFimPublicacaoString(context: Context): String =
        dataFimPublicacao.formataDataDisponibilidade(context)

    /** True when the sale has ended: the end date has passed. False without a readable date. */
    fun expirado(): Boolean {
        val fim = dataFimPublicacao?.takeIf { it.isNotBlank() } ?: return false
        return try {
            // The text is parsed in the device's default time zone; Locale.US keeps the digits and
            // layout fixed whatever the device's language is.
            SimpleDateFormat(FORMATO_DATA_SERVIDOR, Locale.US).parse(fim)?.before(Date()) == true
        } catch (e: ParseException) {
            // Text that does not match the server layout, for example text without the time part,
            // counts as not expired.
            false
        }
    }

    private companion object {
        const val FORMATO_DATA_SERVIDOR = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
