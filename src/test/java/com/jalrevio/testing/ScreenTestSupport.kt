/*
 * Shared screen steps for the app's tests: selecting a church, launching activities with their
 * whole start-up, logging in, and reading rows, texts, started intents, dialogs and served files.
 * The steps idle or wait on the main looper where the screen answers asynchronously, so the next
 * assertion sees settled views. Tests call selectChurch before launching any screen that reads the
 * church from Prefs.
 */
package com.jalrevio.testing

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.app.R
import com.jalrevio.old.activities.igreja.churchApi
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.ui.components.LoginEditText
import com.jalrevio.welcome.LoginActivity
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The church as the home screen leaves it: selected, with its information from the server in Prefs. */
fun selectChurch(id: Int) {
    // The id and the info fetched from the stub server are both stored, since screens read both.
    Prefs.idIgrejaSelecionada = id
    Prefs.infoIgreja = runBlocking { churchApi().getInfoIgreja360(id) }
}

/** Starts the screen, with the given string extras, through its whole start-up. */
inline fun <reified T : Activity> launch(vararg extras: Pair<String, String>): T =
    launch(Intent(RuntimeEnvironment.getApplication(), T::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

fun <T : Activity> launch(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<T>
    // setup() runs create, start and resume before the activity is returned.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Logs in on the login screen, started by the intent if one is given, as a user does. */
fun login(email: String, senha: String, intent: Intent? = null): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    // The fields are filled through the components' fieldValue, as typing would fill them.
    activity.findViewById<LoginEditText>(R.id.email).fieldValue = email
    activity.findViewById<LoginEditText>(R.id.senha).fieldValue = senha
    activity.click(R.id.btnEntrar)
    return activity
}

/** The view of the list's row at the position, once the list shows it. */
fun RecyclerView.row(position: Int): View {
    // A row exists only after the list has laid it out, so the helper waits for its view holder.
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The intent of the screen the activity started last. */
val Activity.started: Intent get() = shadowOf(this).nextStartedActivity

/**
 * The text of a TextView inside a view, such as a list row.
 */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * The text of a TextView on the activity's screen.
 */
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * The text of a TextView inside a dialog.
 */
fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Taps the view and lets the screen answer. */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    // Idling lets the screen handle the tap before the caller checks anything.
    ShadowLooper.idleMainLooper()
}

/** The dialog on screen, other than a progress dialog. */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !is ProgressDialog }

/** The bytes the stub server serves as /files/{name}. */
fun served(name: String): ByteArray = URL(ChurchServer.baseUrl + "files/" + name).readBytes()
