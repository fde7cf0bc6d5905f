/*
 * Runs one of two sign-up requests in viewModelScope and reports on them through loading and a
 * one-shot event stream. loading is true while a request runs. The outcome goes into a rendezvous
 * Channel exposed as triggers, so each answer reaches one collector once, and send waits until
 * something collects it.
 */
package com.jalrevio.old.activities.conta.cadastro

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.conta.LoginBundle
import com.jalrevio.old.api.API
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.common.fetchCadastroErrorMsg
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Signs up in the selected church: a new account, or the member record of an existing one. */
@HiltViewModel
class CadastroViewModel @Inject constructor(private val api: API) : ViewModel() {
    /**
     * Starts false and is set on the main thread around each request.
     */
    val loading = MutableLiveData(false)
    private val channel = Channel<CadastroVMResponse>()
    /**
     * receiveAsFlow hands each event to a single collector, and a new collector does not get
     * earlier events replayed.
     */
    val triggers = channel.receiveAsFlow()

    sealed class CadastroVMResponse {
        /** usuario is the new member record of an existing account; null for a new account. */
        data class OnCadastroSucesso(val usuario: Usuario?) : CadastroVMResponse()
        /** The server's message about the email, or "" when there is none. */
        data class OnCadastroErro(val msgError: String) : CadastroVMResponse()
    }

    /**
     * An existing account sends the token of loginBundle and gets its new member record back; a new
     * account is created inactive and gets no record back.
     */
    fun cadastrarUsuario(usuario: Usuario, loginBundle: LoginBundle?, isExistingAccount: Boolean) {
        viewModelScope.launch {
            loading.value = true
            val igreja = Prefs.idIgrejaSelecionada
            // Formatted with Locale.US in the device zone; a null birth date is sent as null.
            val nascimento = usuario.dataNascimento?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }
            val answer = try {
                if (isExistingAccount) {
                    val token = loginBundle?.loginResponse?.token
                    // The server's reply for an existing account is the new member record that
                    // goes into the success event.
                    CadastroVMResponse.OnCadastroSucesso(
                        api.cadastrarUsuario("Bearer $token", igreja, usuario.nome, usuario.sobrenome, usuario.telefone, nascimento)
                    )
                } else {
                    api.cadastrarConta(igreja, usuario.nome, usuario.sobrenome, usuario.email, usuario.senha, usuario.telefone, nascimento)
                    CadastroVMResponse.OnCadastroSucesso(null)
                }
            } catch (e: HttpException) {
                // An HTTP error keeps the server's message when one can be read; any other
                // exception gives "" with no message.
                CadastroVMResponse.OnCadastroErro(e.fetchCadastroErrorMsg() ?: "")
            } catch (e: Exception) {
                CadastroVMResponse.OnCadastroErro("")
            }
            // loading goes false before the send, so the spinner is already off while send waits
            // for a collector.
            loading.value = false
            channel.send(answer)
        }
    }
}
