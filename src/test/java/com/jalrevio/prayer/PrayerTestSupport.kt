/*
 * Shared helpers for the prayer screen tests: resetting the server and the session, listing every
 * row of a RecyclerView as its adapter builds them, and reading the text of the app's custom
 * toast.
 */
package com.jalrevio.prayer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The stub server with its seed and the app on the build's church; with signedIn, Maria Souza
 * (account 1, member record 10) holds a session, as after her login.
 */
fun freshPrayers(signedIn: Boolean) {
    freshServer()
    // The church comes from the build_church_id integer resource rather than a fixed id.
    Prefs.idIgrejaSelecionada = RuntimeEnvironment.getApplication().resources.getInteger(R.integer.build_church_id)
    if (signedIn) {
        // The access and refresh tokens come from one issue call, so they belong to the same
        // session.
        val tokens = ChurchServer.tokens.issue(1)
        Prefs.token = tokens.accessToken
        Prefs.refreshToken = tokens.refreshToken
        Prefs.user = Usuario360(1, "maria.souza@exemplo.com.br")
        Prefs.usuario = Usuario(nome = "Maria Souza", id = 10)
    }
}

/** Every row of the list, each made and bound by its adapter, so its listeners are the list's own. */
fun RecyclerView.rows(): List<View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { i ->
        adapter.createViewHolder(this, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }
}

/** The text of the app's last toast, or null. */
fun latestToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.jalrevio.ui.R.id.toast_text)?.text?.toString()
