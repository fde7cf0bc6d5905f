/*
 * Runs account operations for screens: login, profile refresh, addresses, children, documents and
 * state lists, through UsuarioRepository and GetStatesUseCase. Results reach the UI in three ways:
 * LiveData, one-shot channel events, or callbacks passed straight to the repository. Login chains
 * three calls, getting a token, then the 360 user, then the usuarios for that user id. It writes
 * the token and users to Prefs only when a usuario exists. getUsuario, getStates and
 * getDocumentosUser read the token and user back from Prefs, so they depend on a login having
 * stored them.
 */
package com.jalrevio.old.activities.conta

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalrevio.old.activities.eventos.atualiza_dados.model.State
import com.jalrevio.old.activities.eventos.atualiza_dados.usecase.GetStatesUseCase
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.common.fetchErrorMessage
import com.jalrevio.old.utils.Prefs

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

@HiltViewModel
class UsuarioViewModel @Inject constructor(
    internal val repository: UsuarioRepository,
    private val useCase: GetStatesUseCase?
) : ViewModel() {
    /**
     * This is shared by getEndereco, login, getStates and getDocumentosUser. Each sets it true
     * when it starts and false when it ends, without counting calls that overlap.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Only refreshToken writes this, with the Boolean the repository reports.
     */
    val hasValidToken = MutableLiveData<Boolean>()
    /**
     * Channel() defaults to rendezvous capacity, so send suspends until a collector takes the
     * event. receiveAsFlow hands each event to just one collector.
     */
    private val loginChannel = Channel<RequestLoginResponse>()
    val loginTriggers = loginChannel.receiveAsFlow()
    /**
     * This stays null until getEndereco completes. If the repository call throws, it keeps its
     * previous value.
     */
    var endereco: EnderecoUsuario? = null
    private val documentoChannel = Channel<RequestDocumentosResponse>()
    val documentoTriggers = documentoChannel.receiveAsFlow()
    val states = MutableLiveData<List<State>>()

    /**
     * These are the login outcomes. OnRequestLoginErrorWithLink is sent only for HTTP 401.
     * OnNoUsuarioFound carries the 360 user and the token response when no usuario is linked.
     */
    sealed class RequestLoginResponse {
        data class OnLoginSucess(val usuario: Usuario) : RequestLoginResponse()
        data class OnRequestLoginErrorWithLink(val msg: String?) : RequestLoginResponse()
        data class OnRequestLoginError(val msg: String?) : RequestLoginResponse()
        data class OnNoUsuarioFound(val usuario360: Usuario360, val loginResponse: LoginResponse) : RequestLoginResponse()

    }
    /**
     * These are the events sent on documentoChannel by getDocumentosUser.
     */
    sealed class RequestDocumentosResponse {
        data class OnGetDocumentosUserSucess(val documentos: List<Documento>) : RequestDocumentosResponse()
        data class OnRequestDocumentoError(val msg: String?) : RequestDocumentosResponse()
    }

    /**
     * The result is read only after the deferred completes. finally resets loading even when the
     * repository throws, and the exception then propagates to viewModelScope.
     */
    fun getEndereco() = viewModelScope.launch(Dispatchers.Main) {
        loading.value = true
        try {
            val enderecoResponse = async { repository.getEndereco() }
            awaitAll(enderecoResponse)
            endereco = enderecoResponse.await()
        } finally {
            loading.value = false
        }
    }

    fun login(email: String, senha: String) {
        viewModelScope.launch(Dispatchers.Main) {
            loading.value = true
            try {
                // Every later call in this chain uses this token, and a failure in any of them
                // jumps to the catch blocks.
                val loginResponse = repository.login360(email, senha)
                val user360 = repository.getUser360(
                    loginResponse.token
                )
                val response = repository.getUsuariosByUserId(
                    loginResponse.token,
                    user360.user.id
                )
                // Only the first usuario is used. Prefs are written only in this branch, so an
                // empty list leaves earlier stored values untouched. A null refreshToken is stored
                // as "".
                if (response.usuarios.isNotEmpty()) {
                    val usuario = response.usuarios.first()
                    Prefs.token = loginResponse.token
                    Prefs.refreshToken = loginResponse.refreshToken ?: ""
                    Prefs.usuario = usuario
                    Prefs.user = user360.user
                    loginChannel.send(RequestLoginResponse.OnLoginSucess(usuario))
                } else {
                    loginChannel.send(
                        RequestLoginResponse.OnNoUsuarioFound(
                            usuario360 = user360.user,
                            loginResponse = loginResponse
                        )
                    )
                }
                loading.value = false
            } catch (e: HttpException) {
                Log.d("UsuarioViewModel", e.message.toString())
                loading.value = false
                // A 401 becomes the event with a link, and any other HTTP code becomes a plain
                // error. Both take their message from fetchErrorMessage.
                if (e.code() == 401) {
                    loginChannel.send(RequestLoginResponse.OnRequestLoginErrorWithLink(e.fetchErrorMessage()))
                } else {
                    loginChannel.send(RequestLoginResponse.OnRequestLoginError(e.fetchErrorMessage()))
                }
            } catch (e: Exception) {
                // For non-HTTP failures the message is "". loading is cleared after send, so it
                // stays true until a collector receives the event.
                loginChannel.send(RequestLoginResponse.OnRequestLoginError(""))
                loading.value = false
            }
        }

    }

    /**
     * Refreshes the stored usuario quietly: it returns early when there is no stored user or the
     * token is null or blank.
     */
    fun getUsuario() = viewModelScope.launch {
        val user = Prefs.user ?: return@launch
        val token = Prefs.token
        if (token.isNullOrBlank()) {
            return@launch
        }
        try {
            val response = repository.getUsuariosByUserId(token, user.id)
            // firstOrNull means an empty list keeps the usuario already stored.
            val usuario = response.usuarios.firstOrNull()
            if (usuario != null) {
                Prefs.usuario = usuario
            }
        } catch (e: Exception) {
            // a failed refresh keeps the stored usuario
        }
    }

    /**
     * Forwards to the repository, which reports success through the callback.
     */
    fun updateUser(
        context: Context,
        telefone: String?,
        nascimento: String?,
        cpf: String?,
        callback: (sucess:Boolean) -> Unit
    ) =
        repository.atualizaUsuario(context, telefone, nascimento, cpf, callback)

    fun logout() {
        repository.removeUsuario()
    }

    /**
     * The repository takes the callback first and the email second, the reverse of this signature.
     */
    fun getVisitante(
        email: String,
        callback: (e: Usuario) -> Unit
    ) = repository.getVisitante(callback, email)

    fun getVisitantes(
        nome: String,
        callback: (e: List<Usuario>) -> Unit
    ) = repository.getVisitantes(callback, nome)

    /**
     * The result is published to hasValidToken first, then passed to the optional callback.
     */
    fun refreshToken(callback: ((Boolean) -> Unit)? = null) = repository.refreshToken {
        hasValidToken.value = it
        callback?.invoke(it)
    }

    fun getPais(callback: (e: List<ObjetoSpinnerPais>) -> Unit) = repository.getPais(callback)

    /**
     * loading is set before the coroutine starts. A null token is sent as "". When useCase is
     * null, the safe call yields null and states is set to null.
     */
    fun getStates(slug: String) {
        loading.value = true
        viewModelScope.launch {
            states.value = useCase?.invoke(
                token = Prefs.token ?: "",
                slug = slug
            )
            loading.value = false
        }
    }

    /**
     * Forwards to the repository, which reads any other data it needs itself. The callback reports
     * success.
     */
    fun cadastrarCrianca(
        nome: String,
        sobrenome: String,
        sexo: String,
        observacoes: String,
        nascimento: Date?,
        callback: (sucess:Boolean) -> Unit
    ) =
        repository.cadastrarCrianca(
            nome,
            sobrenome,
            sexo,
            observacoes,
            nascimento,
            callback
        )

    fun alterarCrianca(
        idCrianca: String,
        nome: String,
        sobrenome: String,
        sexo: String,
        observacoes: String,
        nascimento: Date?,
        callback: (sucess:Boolean) -> Unit
    ) =
        repository.alterarCrianca(
            idCrianca,
            nome,
            sobrenome,
            sexo,
            observacoes,
            nascimento,
            callback
        )

    /**
     * The callback is passed by name, and the other arguments keep this order.
     */
    fun cadastrarEndereco(
        endereco: String,
        complemento: String,
        cidade: String,
        estado: String,
        pais: Int?,
        cep: String,
        categoria: String,
        bairro: String,
        numero: String,
        callback: (sucess:Boolean) -> Unit
    ) =
        repository.cadastrarEndereco(
            endereco,
            complemento,
            cidade,
            estado,
            pais,
            cep,
            categoria,
            bairro,
            numero,
            callback = callback
        )

    fun atualizarEndereco(
        idEndereco: String,
        endereco: String,
        complemento: String,
        cidade: String,
        estado: String,
        pais: Int?,
        cep: String,
        categoria: String,
        bairro: String,
        numero: String,
        callback: (sucess:Boolean) -> Unit
    ) =
        repository.atualizarEndereco(
            idEndereco,
            endereco,
            complemento,
            cidade,
            estado,
            pais,
            cep,
            categoria,
            bairro,
            numero,
            callback
        )

    fun getFilhos(callback: (e: List<FilhoUsuario>) -> Unit) = repository.getFilhos(callback)

    fun getEnderecos(callback: (e: List<EnderecoUsuario>) -> Unit) = repository.getEnderecos(callback)

    /**
     * Forwards the account deletion. The callback reports whether it succeeded.
     */
    fun excluirConta(callback: (sucess: Boolean) -> Unit) = repository.excluirConta(callback)

    fun getDocumentosUser() {
        viewModelScope.launch(Dispatchers.Main) {
            loading.value = true
            try {
                // A missing token or user id is sent as "" and 0 instead of skipping the request,
                // so the repository or server decides the outcome.
                val response = repository.getUserDocuments(Prefs.token ?: "", Prefs.user?.id ?: 0)
                documentoChannel.send(RequestDocumentosResponse.OnGetDocumentosUserSucess(response.documentos))
            } catch (e: Exception) {
                // Any exception becomes an error event carrying its message as text.
                documentoChannel.send(RequestDocumentosResponse.OnRequestDocumentoError(e.message.toString()))
            }
            // This runs after either send, so loading remains true until the event is collected.
            loading.value = false
        }
    }

}
