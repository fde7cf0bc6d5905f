/*
 * Wraps each cell API call in a coroutine of viewModelScope and hands its result to a callback
 * instead of a LiveData. pede turns any exception into a null result. comMensagem and the visitor
 * call also pass on the HTTP code and the server's message. temDisponibilidadeDeEstudo gives false
 * both when the studies call fails and when it returns none. solicitarParticipacaoCelula gives
 * (false, null) when no reply came. cadastrarVisitante's second value is a Usuario on success, an
 * error message String on failure, or null without a reply.
 */
package com.jalrevio.old.activities.celula

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.jalrevio.old.activities.celula.reuniao.ReportarReuniao
import com.jalrevio.old.api.API
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.Participantes
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.common.fetchErrorMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Response

/**
 * The cells' calls. Every callback runs on the main thread; a null result means the call failed.
 * Calls for members send the token as a bearer token.
 */
@HiltViewModel
class CelulaViewModel @Inject constructor(private val api: API) : ViewModel() {

    private fun bearer(token: String?) = "Bearer $token"

    /** Calls back with the request's result, or null when it fails. */
    private fun <T> pede(cb: (T?) -> Unit, request: suspend () -> T) {
        // The callback runs on viewModelScope's main dispatcher. If the view model is cleared
        // before the request ends, the coroutine is cancelled and the callback may never run.
        viewModelScope.launch { cb(try { request() } catch (e: Exception) { null }) }
    }

    /** Calls back with the reply's HTTP code and its message (null codes when no reply came). */
    private fun comMensagem(cb: (Int?, String?) -> Unit, request: suspend () -> Response<JsonObject>) {
        pede({ r: Response<JsonObject>? ->
            val mensagem = r?.body()?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            // The "message" field is read only when it is a JSON primitive. For example, 200 with
            // message "ok" gives (200, "ok") and no reply gives (null, null). An error reply gives
            // its code with fetchErrorMessage's text.
            cb(r?.code(), if (r == null || r.isSuccessful) mensagem else HttpException(r).fetchErrorMessage())
        }, request)
    }

    /** A page (from 1) of the church's cells, filtered by busca when it is not null. */
    fun getCelulas(idIgreja: Int, token: String?, page: Int, limit: Int, busca: String? = null, cb: (List<Celula>?) -> Unit) =
        pede(cb) { api.getCelulas(idIgreja, page, limit, busca) }

    /** A page of the signed-in member's cells; none, without a request, when nobody is signed in. */
    fun getCelulasUsuario(
        usuario: Usuario?, user: Usuario360?, token: String?, idIgreja: Int, page: Int, limit: Int,
        cb: (List<Celula>?) -> Unit
    ) {
        val idUsuario = usuario?.id
        // An empty list, rather than null, reaches the caller, so nobody signed in does not look
        // like a failure.
        if (idUsuario == null || user == null || token == null) return cb(emptyList())
        pede(cb) { api.getCelulasUsuario(bearer(token), idIgreja, idUsuario, page, limit) }
    }

    /** Whether the church has cell studies. */
    fun temDisponibilidadeDeEstudo(token: String?, idIgreja: Int, cb: (Boolean) -> Unit) =
        getEstudoReportarReuniao(idIgreja, token) { cb(!it.isNullOrEmpty()) }

    /** The church's cell studies. */
    fun getEstudoReportarReuniao(idIgreja: Int, token: String?, cb: (List<ReuniaoCelula.Estudo>?) -> Unit) =
        pede(cb) { api.getEstudosCelula(idIgreja) }

    /**
     * A failed call gives (null, null); otherwise the cell and its meetings are passed separately.
     */
    fun getDetalhesCelula(idCelula: Int, idIgreja: Int, token: String?, cb: (Celula?, List<ReuniaoCelula>?) -> Unit) =
        pede({ detalhe: DetalheCelula? -> cb(detalhe?.celula, detalhe?.reunioes) }) { api.getDetalhesCelula(idIgreja, idCelula) }

    /** Asks to join the cell: (true, null), or (false, the server's reason when it gave one). */
    fun solicitarParticipacaoCelula(idCelula: Int, idIgreja: Int, token: String?, cb: (Boolean, String?) -> Unit) =
        pede({ r: Response<JsonObject>? ->
            if (r?.isSuccessful == true) cb(true, null) else cb(false, r?.let { HttpException(it).fetchErrorMessage() })
        }) { api.solicitarParticipacaoCelula(bearer(token), idIgreja, idCelula) }

    fun getReunioes(idCelula: Int, idIgreja: Int, token: String?, cb: (List<ReuniaoCelula>?) -> Unit) =
        pede(cb) { api.getReunioesCelula(bearer(token), idIgreja, idCelula) }

    fun getDetalhesReuniao(idCelula: Int, idReuniao: Int, idIgreja: Int, token: String?, cb: (ReuniaoCelula?) -> Unit) =
        pede(cb) { api.getReuniaoCelula(bearer(token), idIgreja, idCelula, idReuniao) }

    fun getParticipantes(idCelula: Int, idIgreja: Int, token: String?, cb: (List<Participantes>?) -> Unit) =
        pede(cb) { api.getParticipantes(bearer(token), idIgreja, idCelula) }

    /** Saves a report: a new meeting when idReuniao is 0, else that meeting's; the saved meeting. */
    fun reportarReuniao(
        reportarReuniao: ReportarReuniao, idCelula: Int, idReuniao: Int, idIgreja: Int, token: String?,
        cb: (ReuniaoCelula?) -> Unit
    ) = pede(cb) {
        // Meeting id 0 creates a meeting through reportarReuniao. Any other id, for example 42,
        // edits meeting 42 through editarReuniao.
        if (idReuniao == 0) api.reportarReuniao(bearer(token), idIgreja, idCelula, reportarReuniao)
        else api.editarReuniao(bearer(token), idIgreja, idCelula, idReuniao, reportarReuniao)
    }

    fun cadastraParticipante(idIgreja: Int, idCelula: Int, idUsuario: Int, token: String?, cb: (Int?, String?) -> Unit) =
        comMensagem(cb) { api.cadastraParticipante(bearer(token), idIgreja, idCelula, idUsuario) }

    /** Ends a participation; idUsuario is the participation's id. */
    fun deletaParticipante(idIgreja: Int, idCelula: Int, idUsuario: Int, token: String?, cb: (Int?, String?) -> Unit) =
        comMensagem(cb) { api.deletaParticipante(bearer(token), idIgreja, idCelula, idUsuario) }

    /** Registers a visitor: (HTTP code, the new member record or the server's reason). */
    fun cadastrarVisitante(idIgreja: Int, email: String, nome: String, contato: String, token: String?, cb: (Int?, Any?) -> Unit) =
        pede({ r: Response<Usuario>? ->
            cb(r?.code(), if (r == null || r.isSuccessful) r?.body() else HttpException(r).fetchErrorMessage())
        }) { api.cadastrarVisitante(bearer(token), idIgreja, email, nome, contato) }
}
