/*
 * Shared helpers for the event tests. app, info and api give the Robolectric application, its
 * build info and a Retrofit client for the church API at info.domainUrl. igreja resets the stub
 * server and fills Prefs the way the app would after a church is chosen and, optionally, a member
 * signs in. evento loads an event through the app's own repository, abrir and seguinte build
 * activities from intents, and the small extensions find rows and texts and click by id.
 */
package com.jalrevio.events

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.app.AppModule
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.welcome.ListaIgrejaRepository
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()
val info get() = AppModule.provideBuildConfigInfo(app)
/**
 * This is a getter, so every use builds a new client from the current info.
 */
val api: API get() = Retrofit.getRetrofit(info.domainUrl).create(API::class.java)

/** A fresh server, the settings' church chosen with its information, and Maria signed in (or nobody). */
fun igreja(comMaria: Boolean = true) = runBlocking {
    freshServer()
    Prefs.idIgrejaSelecionada = info.id
    Prefs.infoIgreja = api.getInfoIgreja360(info.id)
    // Token and user are cleared first, so comMaria = false leaves Prefs signed out even after a
    // test that signed in.
    Prefs.token = null
    Prefs.usuario = null
    if (comMaria) {
        val token = api.login360("maria.souza@exemplo.com.br", "fe2024").token
        Prefs.token = token
        // The token is sent with a Bearer prefix, and the first user in the answer becomes
        // Prefs.usuario.
        Prefs.usuario = api.getUsuarios("Bearer $token", info.id, 1, null, null).usuarios.first()
    }
}

/** The event as the app loads it. */
fun evento(id: Int): Evento = runBlocking { ListaIgrejaRepository(api, info).getEvento(id) }

/**
 * Anko's createIntent turns the pairs into extras. setup runs the activity through create, start
 * and resume before it is returned.
 */
inline fun <reified T : Activity> abrir(vararg extras: Pair<String, Any?>): T =
    Robolectric.buildActivity(T::class.java, AnkoInternals.createIntent(app, T::class.java, extras)).setup().get()

/** The screen [de] opened next, which must be a T, created from its intent. */
inline fun <reified T : Activity> seguinte(de: Activity): T {
    // nextStartedActivity takes the intent off the shadow's queue, so each started screen can be
    // followed only once.
    val intent = shadowOf(de).nextStartedActivity
    assertEquals(T::class.java.name, intent?.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** The row at [i], once the list is laid out. */
fun RecyclerView.linha(i: Int): View {
    // A RecyclerView binds no rows until it is measured and laid out. This fixed 1080 by 6000 pass
    // binds every row that fits, and then the holder at i is looked up; for a row outside that
    // area the lookup gives null and the non-null assertion throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun View.texto(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.texto(id: Int): String = findViewById<TextView>(id).text.toString()
fun Dialog.texto(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.clicar(id: Int) = findViewById<View>(id).performClick()
fun Activity.clicar(id: Int) = findViewById<View>(id).performClick()
fun Activity.lista(id: Int): RecyclerView = findViewById(id)
