/*
 * Helpers shared by the welcome tests. freshChurch reseeds the stub server and selects the church
 * the build is configured for, and banner reads the error banner only while it is visible.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.ui.components.ErrorComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The stub server with its seed, and the app on the build's church, nobody logged in. */
fun freshChurch() {
    freshServer()
    // Read from the build_church_id integer resource rather than a fixed id.
    Prefs.idIgrejaSelecionada = RuntimeEnvironment.getApplication().resources.getInteger(R.integer.build_church_id)
}

/** The error banner's text while it shows, else null. */
fun Activity.banner(): String? = findViewById<ErrorComponent>(R.id.errorComponent)
    .takeIf { it.visibility == View.VISIBLE }?.binding?.errorText?.text?.toString()
