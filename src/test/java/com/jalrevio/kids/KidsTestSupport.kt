/*
 * Shared steps for the kids tests: a fresh seeded stub with Maria signed in through the app's own
 * API, opening the family screen, and binding or clicking list rows and dialogs under Robolectric.
 * Screens are chained by building, with setup, the intent the previous activity started. Results
 * such as an image pick are fed back through the shadow activity.
 */
package com.jalrevio.kids

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.activities.kids.ManageFamilyActivity
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The seed's server, and Maria (a responsible of the seeded family 1) signed in on the build's church. */
fun signInMaria() {
    freshServer()
    val app = RuntimeEnvironment.getApplication()
    // The church must be set before getUsuarios, which is asked for the member record in this
    // church.
    Prefs.idIgrejaSelecionada = app.resources.getInteger(R.integer.build_church_id)
    val api = Retrofit.getRetrofit(app.getString(R.string.server_domain_url)).create(API::class.java)
    runBlocking {
        // The token is stored in Prefs as soon as login returns, and the Bearer header built from
        // it serves both of the later calls.
        val bearer = "Bearer ${api.login360("maria.souza@exemplo.com.br", "fe2024").token.also { Prefs.token = it }}"
        Prefs.user = api.getUser360(bearer).user
        // Takes the first member returned; an empty list would throw here.
        Prefs.usuario = api.getUsuarios(bearer, Prefs.idIgrejaSelecionada, Prefs.user!!.id, null, null).usuarios.first()
    }
}

/** The family screen as the home menu opens it, once its members and check-ins are shown. */
fun openFamily(): ManageFamilyActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), ManageFamilyActivity::class.java).putExtra("titulo", "Kids")
    val activity = Robolectric.buildActivity(ManageFamilyActivity::class.java, intent).setup().get()
    // Waits for at least one member row, so callers can bind rows at once.
    waitUntil { activity.members().adapter != null && activity.members().adapter!!.itemCount > 0 }
    return activity
}

fun Activity.members(): RecyclerView = findViewById(R.id.rvMembers)

/** The row at position of a list, bound as the list binds it. */
fun RecyclerView.row(position: Int): View {
    val adapter = adapter!!
    // Uses the item's own view type, so lists with mixed rows bind the right layout. The view is
    // never attached, so it shows what binding alone sets.
    val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder.itemView
}

/** Opens the row's menu and picks an option (R.id.option1..3) of its bottom sheet. */
fun RecyclerView.menuOption(position: Int, option: Int) {
    row(position).findViewById<View>(R.id.ivMenuOpcoes).performClick()
    // The option is looked up on the latest dialog, which is the bottom sheet the menu click just
    // opened.
    ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
    // Runs posted main-thread work, so the option's effect is applied before the caller checks it.
    ShadowLooper.idleMainLooper()
}

/** The screen the activity started last, set up. */
fun <T : Activity> Activity.next(screen: Class<T>): T =
    Robolectric.buildActivity(screen, shadowOf(this).nextStartedActivity).setup().get()

/** Answers the activity's image pick with a file of these bytes. */
fun Activity.pickImage(bytes: ByteArray) {
    val file = File.createTempFile("foto", ".png").apply { writeBytes(bytes) }
    // The pending request supplies the intent that the result answers; a startActivityForResult
    // call must have come first.
    val request = shadowOf(this).nextStartedActivityForResult
    // The result carries a file URI pointing to the temp file that holds the bytes.
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

fun record(collection: String, id: Int) = ChurchServer.store.find(collection, id)
