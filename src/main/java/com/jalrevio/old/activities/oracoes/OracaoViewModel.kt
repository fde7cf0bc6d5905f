/*
 * Wraps the prayer-wall calls in the shared request helper, which delivers null on failure. Each
 * method turns that null into its own contract: a plain null, a failure toast, a ResponseMensagem
 * with status false, or false. The bearer header is rebuilt from Prefs.token on every call, so a
 * new sign-in takes effect at once.
 */
package com.jalrevio.old.activities.oracoes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.R
import com.jalrevio.ui.jalrevioFailureToast
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import retrofit2.HttpException

/**
 * The church's prayer requests. Calls that act for the member send Prefs.token; those that take
 * no church id act in Prefs.idIgrejaSelecionada. Callbacks run on the main thread.
 */
@HiltViewModel
class OracaoViewModel @Inject constructor(private val api: API) : ViewModel() {

    private val bearer get() = "Bearer ${Prefs.token}"

    /** The church's requests, newest first; null on failure. */
    fun getOracoes(idIgreja: Int, callback: (List<Oracao>?) -> Unit) =
        viewModelScope.request({ api.getOracoes(idIgreja) }, callback)

    /** One request with its comments; null when it can't be had. */
    fun getOracao(context: Context, id: Int, idIgreja: Int, callback: (Oracao?) -> Unit) =
        viewModelScope.request({ api.getOracao(idIgreja, id) }, callback)

    /** Adds the member to those praying; calls back once the server has it, else shows why not. */
    fun curtirOracao(context: Context, oracaoId: Int, userId: Int, callback: () -> Unit) =
        viewModelScope.request({ api.curtirOracao(bearer, Prefs.idIgrejaSelecionada, oracaoId, userId) }) {
            // The server's reply is not read; any non-null result counts as success.
            if (it != null) callback() else context.jalrevioFailureToast(context.getString(R.string.oracao_orando_erro))
        }

    /** Always calls back: the server's answer, or code (the HTTP status, 0 without one) and status false. */
    fun enviarMensagem(oracaoId: Int, userId: Int, mensagem: String, callback: (ResponseMensagem) -> Unit) =
        viewModelScope.request({
            // HTTP error statuses are caught here to keep their code; any other failure reaches
            // request and becomes null.
            try {
                api.enviarMensagem(bearer, Prefs.idIgrejaSelecionada, oracaoId, userId, mensagem)
            } catch (e: HttpException) {
                // Example: a 403 reply gives ResponseMensagem(403, false) here, while a failure
                // with no HTTP status, such as no network, ends as (0, false).
                ResponseMensagem(e.code(), false)
            }
        }) { callback(it ?: ResponseMensagem(0, false)) }

    /** Deletes the member's own request; calls back whether it was deleted. */
    fun excluirOracao(oracaoId: Int, callback: (Boolean) -> Unit) =
        viewModelScope.request({
            // isSuccessful is true only for a 2xx status; a thrown failure gives null, which the
            // callback sees as false.
            api.excluirOracao(bearer, Prefs.idIgrejaSelecionada, oracaoId).isSuccessful
        }) { callback(it == true) }
}
