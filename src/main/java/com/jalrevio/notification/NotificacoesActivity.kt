package com.jalrevio.notification

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.igreja.PushNotificationViewModel
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.databinding.ActivityInformationListBinding

/** The signed-in member's notification inbox; once shown, the unseen ones are marked seen on the server. */
class NotificacoesActivity : BaseActivity() {

    private val pushNotificationViewModel: PushNotificationViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInformationListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.notificacoes_titulo))
        binding.emptyMsg.isVisible = Prefs.token == null
        pushNotificationViewModel.notificacoes.observe(this) { notificacoes ->
            val items = notificacoes.orEmpty().map {
                InformationItem(it.titulo.orEmpty(), it.mensagem.orEmpty(), R.drawable.ic_notification) {}
            }
            binding.recycler.adapter = InformationAdapter(this, items)
            binding.emptyMsg.isVisible = items.isEmpty()
            if (notificacoes.orEmpty().any { !it.visto }) pushNotificationViewModel.marcaNotificacoesVistas()
        }
        usuarioViewModel.refreshToken { pushNotificationViewModel.carregaNotificacoes(this) }
    }
}
