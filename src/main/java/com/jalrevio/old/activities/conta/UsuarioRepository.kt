/*
 * Wraps the API for account work, with session state kept in Prefs. Most suspend members pass the
 * API's failures straight to their caller; getEndereco instead turns any failure into null.
 * Callback members start a coroutine on Dispatchers.Main through call or onMain, and both catch
 * every failure, so callers never see an exception from them. refreshToken and atualizaUsuario
 * write into Prefs, and removeUsuario clears it, so the bearer getter reflects those changes on
 * the next call.
 */
package com.jalrevio.old.activities.conta

import android.app.Application
import android.content.Context
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.old.api.API
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.pagamento.CardDatabase
import com.jalrevio.old.utils.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The signed-in member's account calls. Calls that need a session send Prefs.token as a bearer
 * token; church-scoped ones use Prefs.idIgrejaSelecionada. Callback members run on the main
 * thread: Boolean callbacks are always called (false on any failure), the others only with a
 * result.
 */
class UsuarioRepository @Inject constructor(
    application: Application,
    private val api: API,
    private val db: CardDatabase,
    buildConfigInfo: BuildConfigInfo
) {
    /**
     * This is a getter, so each request reads Prefs.token at that moment, and a token saved by
     * refreshToken is used at once.
     */
    private val bearer get() = "Bearer ${Prefs.token}"

    suspend fun login360(email: String, senha: String): LoginResponse = api.login360(email, senha)

    /**
     * Takes the token as an argument instead of reading Prefs.token, so it works before any
     * session has been saved.
     */
    suspend fun getUser360(token: String): User360Response = api.getUser360("Bearer $token")

    /** The member records of account userId in the selected church. */
    suspend fun getUsuariosByUserId(token: String, userId: Int): UsuariosResponse =
        api.getUsuarios("Bearer $token", Prefs.idIgrejaSelecionada, userId, null, null)

    /** The member's current address; null without a session, address or reply. */
    suspend fun getEndereco(): EnderecoUsuario? =
        if (Prefs.token.isNullOrBlank()) null else runCatching { api.getEndereco(bearer) }.getOrNull()

    suspend fun getUserDocuments(token: String, userId: Int): DocumentosResponse =
        api.getUserDocuments("Bearer $token", userId)

    /** nascimento is an ISO date (yyyy-MM-dd); the updated record replaces Prefs.usuario. */
    fun atualizaUsuario(context: Context, telefone: String?, nascimento: String?, cpf: String?, callback: (Boolean) -> Unit) =
        call(callback) {
            // Without a cached member record there is no id to send, so no request is made and the
            // callback gets false.
            val id = Prefs.usuario?.id ?: return@call false
            // The server's reply replaces the whole cached record.
            Prefs.usuario = api.atualizaUsuario(bearer, Prefs.idIgrejaSelecionada, id, telefone, nascimento, cpf)
            true
        }

    /** Logs out: forgets the session and the saved cards. */
    fun removeUsuario() {
        // All four session values are cleared together, so bearer and the id lookup in
        // atualizaUsuario find nothing afterwards.
        Prefs.token = null
        Prefs.refreshToken = null
        Prefs.user = null
        Prefs.usuario = null
        // The card wipe runs on IO in its own scope, so removeUsuario returns before the rows are
        // gone.
        CoroutineScope(Dispatchers.IO).launch { db.cartaoUsuarioDao().deleteAll() }
    }

    /** The church's user with this email, if any. */
    fun getVisitante(callback: (Usuario) -> Unit, email: String) = onMain(callback) {
        // Filters by email only. firstOrNull gives null when no user matches, and onMain then
        // skips the callback, so the caller hears nothing.
        api.getUsuarios(bearer, Prefs.idIgrejaSelecionada, null, email, null).usuarios.firstOrNull()
    }

    /** The church's users whose name contains nome. */
    fun getVisitantes(callback: (List<Usuario>) -> Unit, nome: String) = onMain(callback) {
        // An empty list still reaches the callback, since onMain skips only null.
        api.getUsuarios(bearer, Prefs.idIgrejaSelecionada, null, null, nome).usuarios
    }

    /** Trades Prefs.refreshToken for a new token pair; false without one or when it is refused. */
    fun refreshToken(callback: (Boolean) -> Unit) = call(callback) {
        val refresh = Prefs.refreshToken
        // A null or blank value counts as having no refresh token, so no request is sent.
        if (refresh.isNullOrBlank()) return@call false
        val tokens = api.refreshToken(refresh)
        Prefs.token = tokens.token
        // A reply without a refresh token stores "" in its place, and the blank check above then
        // treats that as none on the next call.
        Prefs.refreshToken = tokens.refreshToken ?: ""
        true
    }

    fun getPais(callback: (List<ObjetoSpinnerPais>) -> Unit) = onMain(callback) { api.getPaises() }

    fun cadastrarCrianca(
        nome: String, sobrenome: String, sexo: String, observacoes: String, nascimento: Date?,
        callback: (Boolean) -> Unit
    ) = call(callback) {
        // The date is sent as yyyy-MM-dd, for example "2024-03-10", or as null when none was
        // picked.
        api.cadastrarCrianca(bearer, nome, sobrenome, sexo, observacoes, nascimento?.let(::isoDate))
        true
    }

    fun alterarCrianca(
        idCrianca: String, nome: String, sobrenome: String, sexo: String, observacoes: String, nascimento: Date?,
        callback: (Boolean) -> Unit
    ) = call(callback) {
        api.alterarCrianca(bearer, idCrianca, nome, sobrenome, sexo, observacoes, nascimento?.let(::isoDate))
        true
    }

    fun cadastrarEndereco(
        endereco: String, complemento: String, cidade: String, estado: String, pais: Int?,
        cep: String, categoria: String, bairro: String, numero: String,
        callback: (Boolean) -> Unit
    ) = call(callback) {
        api.cadastrarEndereco(bearer, endereco, complemento, cidade, estado, pais, cep, categoria, bairro, numero)
        true
    }

    fun atualizarEndereco(
        idEndereco: String, endereco: String, complemento: String, cidade: String, estado: String, pais: Int?,
        cep: String, categoria: String, bairro: String, numero: String,
        callback: (Boolean) -> Unit
    ) = call(callback) {
        api.atualizarEndereco(bearer, idEndereco, endereco, complemento, cidade, estado, pais, cep, categoria, bairro, numero)
        true
    }

    fun getFilhos(callback: (List<FilhoUsuario>) -> Unit) = onMain(callback) { api.getFilhos(bearer) }

    fun getEnderecos(callback: (List<EnderecoUsuario>) -> Unit) = onMain(callback) { api.getEnderecos(bearer) }

    /** Deletes the signed-in account on the server; the caller then logs out. */
    fun excluirConta(callback: (Boolean) -> Unit) = call(callback) { api.excluirConta(bearer).isSuccessful }

    /**
     * Uses Locale.US and the device zone, so the result is the local calendar day in ASCII digits.
     */
    private fun isoDate(date: Date) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /** Runs request from the main thread and calls back there with its result, if it gives one. */
    private fun <T> onMain(callback: (T) -> Unit, request: suspend () -> T?) {
        // A thrown request and a null result end the same way: neither reaches the callback.
        CoroutineScope(Dispatchers.Main).launch { runCatching { request() }.getOrNull()?.let(callback) }
    }

    /** Runs request from the main thread and always calls back there: its result, or false on a failure. */
    private fun call(callback: (Boolean) -> Unit, request: suspend () -> Boolean) {
        // getOrDefault(false) turns any thrown exception, HTTP errors included, into false.
        CoroutineScope(Dispatchers.Main).launch { callback(runCatching { request() }.getOrDefault(false)) }
    }
}
