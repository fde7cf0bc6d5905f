/*
 * Fills a shared information-list screen with the member's notifications. Notifications are loaded
 * only after usuarioViewModel.refreshToken calls back. Each list the notificacoes LiveData
 * delivers becomes InformationItem rows with empty click actions. When that list holds any unseen
 * message, marcaNotificacoesVistas is called.
 */
package com.jalrevio.notification

import android.os.Bundle
import androidx.activity.viewModels
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.igreja.PushNotificationViewModel
import com.jalrevio.old.common.informationListScreen
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.adapters.information.InformationItem

/** The signed-in member's notification inbox; once shown, the unseen ones are marked seen on the server. */
class NotificacoesActivity : BaseActivity() {

    private val pushNotificationViewModel: PushNotificationViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val show = informationListScreen(getString(R.string.notificacoes_titulo))
        // Without a token, an empty list is shown at once, before any loading.
        if (Prefs.token == null) show(emptyList())
        pushNotificationViewModel.notificacoes.observe(this) { notificacoes ->
            val items = notificacoes.orEmpty().map {
                InformationItem(it.titulo.orEmpty(), it.mensagem.orEmpty(), R.drawable.ic_notification) {}
            }
            show(items)
            // Marking happens only when something is unseen, so a list with every message seen
            // makes no call.
            if (notificacoes.orEmpty().any { !it.visto }) pushNotificationViewModel.marcaNotificacoesVistas()
        }
        usuarioViewModel.refreshToken { pushNotificationViewModel.carregaNotificacoes(this) }
    }
}
