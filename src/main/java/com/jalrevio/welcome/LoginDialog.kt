/*
 * Shows an alert explaining why a login is needed and opens LoginActivity from its button.
 */
package com.jalrevio.welcome

import android.content.Context
import android.content.Intent
import com.jalrevio.ui.old.dialog.JalrevioAlertDialog

/** Tells why a login is needed; its button opens LoginActivity. */
fun Context.showDialogLogin(title: String, msg: String) {
    JalrevioAlertDialog(this).show(title, msg, getString(R.string.login_entrar)) {
        // Started without a request code, so no login result comes back to the caller.
        startActivity(Intent(this, LoginActivity::class.java))
    }
}

/** The same, for callers that name the context (same JVM signature, hence the name). */
@JvmName("showDialogLoginWith")
fun showDialogLogin(context: Context, title: String, msg: String) = context.showDialogLogin(title, msg)
