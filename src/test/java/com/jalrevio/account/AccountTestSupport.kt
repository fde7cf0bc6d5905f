/*
 * Test helpers that reach the stub server the way the app does and sign in the seeded account,
 * leaving Prefs as a login leaves it.
 */
package com.jalrevio.account

import com.jalrevio.app.AppModule
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

const val MARIA = "maria.souza@exemplo.com.br"

/** The main server's API as the app builds it from the settings. */
fun accountApi(): API =
    Retrofit.getRetrofit(AppModule.provideBuildConfigInfo(RuntimeEnvironment.getApplication()).domainUrl).create(API::class.java)

/** Signs Maria in: the session the stub server issues, stored in Prefs as the login stores it. */
fun signIn() = runBlocking {
    val api = accountApi()
    // Set before the member lookup, which asks for this church's records.
    Prefs.idIgrejaSelecionada = AppModule.provideBuildConfigInfo(RuntimeEnvironment.getApplication()).id
    val tokens = api.login360(MARIA, "fe2024")
    Prefs.token = tokens.token
    Prefs.refreshToken = tokens.refreshToken
    Prefs.user = api.getUser360("Bearer ${tokens.token}").user
    // Keeps the account's first member record in that church; first throws if there is none.
    Prefs.usuario = api.getUsuarios("Bearer ${tokens.token}", Prefs.idIgrejaSelecionada, Prefs.user!!.id, null, null).usuarios.first()
}
