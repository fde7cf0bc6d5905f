/*
 * Helpers shared by the cell tests. They give a fresh stub server with the build's church
 * selected, the seeded accounts, and a sign-in that fills Prefs. They also read cells and meetings
 * straight from the API, launch activities with extras, and offer view helpers for clicking,
 * checking visibility and reading list rows.
 */
package com.jalrevio.cells

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.text
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.internals.AnkoInternals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

val app get() = RuntimeEnvironment.getApplication()
/**
 * Builds a new API from the server domain resource on every use.
 */
private val api get() = Retrofit.getRetrofit(app.getString(R.string.server_domain_url)).create(API::class.java)
private val igreja get() = app.resources.getInteger(R.integer.build_church_id)

/** Seeded accounts: cell 1's leader, a member of cell 1, a member of the church in no cell. */
val LIDER = "joao.batista@exemplo.com.br" to "lider2024"
val MEMBRO = "paula.mendes@exemplo.com.br" to "membro2024"
val SEM_CELULA = "maria.souza@exemplo.com.br" to "fe2024"

/** The stub server with its seed, the build's church, nobody signed in. */
fun freshChurch() {
    freshServer()
    Prefs.idIgrejaSelecionada = igreja
}

/** Signs in as the login screen does: tokens, account and member record in Prefs. */
fun signIn(who: Pair<String, String>) = runBlocking {
    val login = api.login360(who.first, who.second)
    val user = api.getUser360("Bearer ${login.token}").user
    Prefs.token = login.token
    Prefs.user = user
    // Looks up the member records in the build's church and keeps the first one.
    Prefs.usuario = api.getUsuarios("Bearer ${login.token}", igreja, user.id, null, null).usuarios.first()
}

fun celula(id: Int) = runBlocking { api.getDetalhesCelula(igreja, id).celula!! }

/**
 * Sends the stored token, so signIn must run first.
 */
fun reuniao(id: Int) = runBlocking { api.getReuniaoCelula("Bearer ${Prefs.token}", igreja, 1, id) }

inline fun <reified T : Activity> launch(vararg extras: Pair<String, Any?>): T =
    Robolectric.buildActivity(T::class.java, AnkoInternals.createIntent(app, T::class.java, extras)).setup().get()

/**
 * The content root, so searches cover the whole screen.
 */
val Activity.tela: View get() = findViewById(android.R.id.content)

fun View.click() {
    performClick()
    ShadowLooper.idleMainLooper()
}

fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The row at position, as the list's adapter binds it. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.row(position: Int): View {
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Creates and binds a fresh holder without layout, so any position works, on screen or not;
    // each call builds a new view.
    return a.createViewHolder(this, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView
}

/**
 * Gives an empty list when there is no adapter or no items; otherwise it returns the trimmed text
 * at id from each row.
 */
fun RecyclerView.rows(id: Int) = (0 until (adapter?.itemCount ?: 0)).map { row(it).text(id).trim() }
