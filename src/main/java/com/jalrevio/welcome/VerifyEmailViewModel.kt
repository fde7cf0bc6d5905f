/*
 * Looks up an email for the selected church in a coroutine, maps the answer or the failure to one
 * VerifyEmailResponse and sends it through a channel after clearing the loading flag.
 */
package com.jalrevio.welcome

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.api.API
import com.jalrevio.old.common.fetchErrorMessage
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Asks the server whether an email already has an account, and where it stands in this church. */
@HiltViewModel
class VerifyEmailViewModel @Inject constructor(private val api: API) : ViewModel() {
    val loading = MutableLiveData(false)
    /**
     * The channel has no buffer: send suspends until a screen collects, so the coroutine waits
     * with loading already false.
     */
    private val channel = Channel<VerifyEmailResponse>()
    val triggers = channel.receiveAsFlow()

    sealed class VerifyEmailResponse {
        /** An active account that has no member record in this church. */
        object HasJalreVioAccount : VerifyEmailResponse()
        data class JalreVioAccountMissing(val email: String) : VerifyEmailResponse()
        object HasAccountInChurch : VerifyEmailResponse()
        object JalrevioAccountNotActive : VerifyEmailResponse()
        data class OnErro(val msgError: String?) : VerifyEmailResponse()
    }

    fun getUsuarioByEmail(email: String) {
        viewModelScope.launch {
            loading.value = true
            val answer = try {
                val conta = api.getContaPorEmail(Prefs.idIgrejaSelecionada, email)
                // Inactivity is checked first, so an inactive account is reported as inactive even
                // when it has a record in this church.
                when {
                    !conta.ativo -> VerifyEmailResponse.JalrevioAccountNotActive
                    conta.usuarioNaIgreja -> VerifyEmailResponse.HasAccountInChurch
                    else -> VerifyEmailResponse.HasJalreVioAccount
                }
            } catch (e: HttpException) {
                // A 404 means there is no account, and the email is kept in the response; any
                // other HTTP code carries the message taken from the exception.
                if (e.code() == 404) VerifyEmailResponse.JalreVioAccountMissing(email)
                else VerifyEmailResponse.OnErro(e.fetchErrorMessage())
            } catch (e: Exception) {
                // Any other failure gives OnErro with no message.
                VerifyEmailResponse.OnErro(null)
            }
            loading.value = false
            channel.send(answer)
        }
    }
}
