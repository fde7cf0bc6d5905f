/*
 * Every request runs in viewModelScope, so a callback is dropped if the ViewModel is cleared
 * first. Reads give null or an empty list on any failure. The two ticket-buying calls go through
 * chamar, which tells an HTTP refusal, whose message is read from the error, apart from any other
 * failure, which gives no message. Prefs.idIgrejaSelecionada is read when each request runs.
 */
package com.jalrevio.old.activities.eventos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.old.api.API
import com.jalrevio.old.common.fetchErrorMessage
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.ListaIgrejaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The selected church's events and the signed-in member's tickets. Every callback runs on the
 * main thread; the calls that change tickets send Prefs.token.
 */
@HiltViewModel
class EventoViewModel @Inject constructor(
    private val api: API,
    private val repository: ListaIgrejaRepository
) : ViewModel() {
    /**
     * This is a getter, so each request uses the token that is current at that moment.
     */
    private val bearer get() = "Bearer ${Prefs.token}"

    /** The church's events, from and until a day (yyyy-MM-dd) when given; null on a failure. */
    fun getEventos(dataInicio: String?, dataFim: String?, callback: (List<Evento>?) -> Unit) {
        viewModelScope.launch {
            // Null means the request failed, while an empty list means the church has no events in
            // that range.
            callback(runCatching { api.getEventos(Prefs.idIgrejaSelecionada, dataInicio, dataFim) }.getOrNull())
        }
    }

    /** The event with its ticket types and questions; null on a failure. */
    fun getEvento(idEvento: Int, callback: (Evento?) -> Unit) {
        viewModelScope.launch { callback(runCatching { repository.getEvento(idEvento) }.getOrNull()) }
    }

    /** The member's tickets for the event; none when signed out or on a failure. */
    fun getIngressos(idEvento: Int, callback: (List<Ingresso>) -> Unit) {
        viewModelScope.launch {
            // With no token no request is made. Being signed out and a failed request both give an
            // empty list, so the caller cannot tell them apart.
            callback(
                if (Prefs.token.isNullOrBlank()) listOf()
                else runCatching { api.getIngressosEvento(bearer, Prefs.idIgrejaSelecionada, idEvento) }.getOrDefault(listOf())
            )
        }
    }

    /**
     * Registers the tickets: free ones, or with metodoPagamento ("DINHEIRO" or "TRANSFERENCIA")
     * paid ones, which wait for the payment. Calls back with the tickets, or null and the server's message.
     */
    fun fazerIncricaoEvento(
        idEvento: Int,
        ingressos: List<IngressoRecieved>,
        metodoPagamento: String? = null,
        callback: (List<Ingresso>?, String?) -> Unit
    ) = chamar(callback) {
        // cartao stays null here, so the body carries only the tickets and the method code.
        api.fazerInscricaoEvento(bearer, Prefs.idIgrejaSelecionada, idEvento, InscricaoEvento(ingressos, metodoPagamento))
    }

    /** Pays the tickets by card: the server's answer, or null and its message when it refuses the request. */
    fun pagarComCartao(
        idEvento: Int,
        ingressos: List<IngressoRecieved>,
        cartao: CartaoPagamento,
        callback: (ResultadoPagamento?, String?) -> Unit
    ) = chamar(callback) {
        // The named argument leaves metodoPagamento null, so the card is the only payment in the
        // body. A declined card can still come back as a normal answer with pago false.
        api.pagarIngressosCartao(bearer, Prefs.idIgrejaSelecionada, idEvento, InscricaoEvento(ingressos, cartao = cartao))
    }

    /** Renames the ticket's holder; false when the server refuses. */
    fun editarUtilizadorIngresso(idIngresso: Int, nome: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            // isSuccess is true once the call returns without throwing; any exception, HTTP or
            // network, gives false.
            callback(runCatching { api.editarUtilizadorIngresso(bearer, idIngresso, nome) }.isSuccess)
        }
    }

    /**
     * Gives three outcomes: (result, null) on success, (null, server message) on an HTTP error and
     * (null, null) on anything else.
     */
    private fun <T> chamar(callback: (T?, String?) -> Unit, request: suspend () -> T) {
        viewModelScope.launch {
            try {
                callback(request(), null)
            } catch (e: HttpException) {
                callback(null, e.fetchErrorMessage())
            } catch (e: Exception) {
                callback(null, null)
            }
        }
    }
}
