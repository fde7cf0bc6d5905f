/*
 * Sends push registration and topic changes through the repository and reports success only: each
 * call yields Unit on success and null on failure. The inbox is kept in notificacoesData and
 * exposed read-only. carregaNotificacoes always replaces it, while marcaNotificacoesVistas
 * replaces it only with a successful answer. Both inbox calls need Prefs.token and do nothing
 * without it.
 */
package com.jalrevio.old.activities.igreja

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.jalrevio.notification.Notificacao
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * This device's push registration and topics, and the signed-in member's notification inbox.
 * Each callback runs on the main thread, and only when the push server accepted the request.
 */
@HiltViewModel
class PushNotificationViewModel @Inject constructor(private val repository: IgrejaRepository) : ViewModel() {

    private val notificacoesData = MutableLiveData<List<Notificacao>?>()

    /** The inbox from the last carregaNotificacoes; null when it failed. */
    val notificacoes: LiveData<List<Notificacao>?> = notificacoesData

    fun setDeviceTokenPush(token: String, applicationId: String, callback: () -> Unit) {
        // On failure no callback runs and nothing is reported.
        viewModelScope.request({ repository.setDeviceTokenPush(token, applicationId) }) { if (it != null) callback() }
    }

    fun subscribeTopicPush(downstreamRegistrationToken: String, topic: String, applicationId: String, callback: () -> Unit) =
        setTopic(downstreamRegistrationToken, topic, true, applicationId, callback)

    fun unsubscribeTopicPush(downstreamRegistrationToken: String, topic: String, applicationId: String, callback: () -> Unit) =
        setTopic(downstreamRegistrationToken, topic, false, applicationId, callback)

    /** Loads the signed-in member's notifications of the selected church, while the activity lives. */
    fun carregaNotificacoes(activity: AppCompatActivity) {
        val token = Prefs.token ?: return
        // The null from a failed load is posted as well, replacing any earlier inbox.
        activity.lifecycleScope.request({ repository.getNotificacoes(token, Prefs.idIgrejaSelecionada) }) {
            notificacoesData.value = it
        }
    }

    /** Marks the signed-in member's notifications of the selected church seen on the server; the inbox then holds its answer. */
    fun marcaNotificacoesVistas() {
        val token = Prefs.token ?: return
        viewModelScope.request({ repository.marcaNotificacoesVistas(token, Prefs.idIgrejaSelecionada) }) {
            // A failed call leaves the inbox as it was.
            if (it != null) notificacoesData.value = it
        }
    }

    private fun setTopic(token: String, topic: String, subscribe: Boolean, applicationId: String, callback: () -> Unit) {
        // With subscribe true the token is added to the topic, and with false it is removed; both
        // public topic methods end here.
        viewModelScope.request({ repository.setTopicPush(token, topic, subscribe, applicationId) }) {
            if (it != null) callback()
        }
    }
}
