/*
 * Helpers for the main screens: they open the donation page, decide which links may carry the
 * user's session, register the device, choose a menu title for the device language and report
 * whether any notification is unseen.
 */
package com.jalrevio.old.common

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.jalrevio.old.R
import com.jalrevio.old.activities.igreja.IgrejaViewModel
import com.jalrevio.old.activities.igreja.PushNotificationViewModel
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.activities.webview.WebViewActivity
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.utils.Prefs
import java.util.Locale
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

fun doacoesClicked(infoIgreja: IgrejaInfo?, flagWebView: Boolean, url: String? = null, activity: Context) {
    // The gateway URL from infoIgreja wins over url. With neither, a toast is shown, and the empty
    // result makes the final check open nothing.
    val surl = (if (infoIgreja?.urlGatewayPagamentoExterno?.isNullOrEmpty() == false) {
        infoIgreja.urlGatewayPagamentoExterno
    } else if (url.isNullOrEmpty()) {
        Toast.makeText(activity, R.string.doacoes_breve, Toast.LENGTH_SHORT).show()
        ""
    } else {
        url
    })?.let {
        // Session query parameters are added only for a logged-in user and a platform host, so the
        // token is not appended to links for other sites.
        if (Prefs.user != null && isPlatformUrl(it)) {
            it + "?user=${Prefs.user?.id}&token=${Prefs.token}"
        } else {
            it
        }
    }

    if (surl?.isNotBlank() == true) {
        // flagWebView chooses between the in-app WebViewActivity, which receives url and title
        // extras, and the external browser.
        if (flagWebView)
            activity.startActivity<WebViewActivity>(
                "url" to surl,
                "title" to activity.getString(R.string.doacoes_titulo)
            )
        else {
            activity.browse(surl)
        }
    }
}

/** Whether url's host is the platform's domain, inpeaceapp.com or .me, or one of its subdomains: only these get the session. */
fun isPlatformUrl(url: String): Boolean = Uri.parse(url).host?.lowercase()
    ?.let { host -> listOf("inpeaceapp.com", "inpeaceapp.me").any { host == it || host.endsWith(".$it") } } == true

fun registerDeviceInstallation(
    igrejaViewModel: IgrejaViewModel,
    applicationId: String
) {
    igrejaViewModel.registerDeviceInstallation(applicationId)
}

fun ItemMenu.localeTitle(): String? {
    // Locale.toString gives values such as pt_BR, matched on their language prefix with case
    // ignored. Missing Portuguese or Spanish names fall back to the English one.
    val locale = Locale.getDefault().toString()
    return if (locale.startsWith("pt", true)) {
        nomePortuguesBrasil ?: nomeIngles
    } else if (locale.startsWith("es", true)) {
        nomeEspanhol ?: nomeIngles
    } else {
        nomeIngles
    }
}

fun checaNotificacaoNova(
    pushNotificationViewModel: PushNotificationViewModel,
    activity: AppCompatActivity,
    callback: (Boolean) -> Unit
) {
    // The observer is tied to the activity's lifecycle and fires on every list change. callback
    // gets true if any item has visto false, and false for a null list.
    pushNotificationViewModel.notificacoes.observe(activity, Observer {
        callback(it?.any { item -> !item.visto } ?: false)
    })
}
