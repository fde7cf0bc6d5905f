/*
 * Works with two servers. Church info, the menu, the installation record and notifications go
 * through the injected API. Push token and topic calls go through a push-server client that is
 * built on first use from buildConfigInfo.pushApiUrl. Every call throws on failure, and callers
 * such as the view models turn that into null.
 */
package com.jalrevio.old.activities.igreja

import android.app.Application
import android.provider.Settings
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.old.R
import com.jalrevio.old.api.API
import com.jalrevio.old.api.ApiPrimeNotification
import com.jalrevio.old.firebase.PushDevice
import com.jalrevio.old.firebase.PushTopic
import com.jalrevio.old.utils.Prefs
import javax.inject.Inject

/** The selected church's data on the main server, and this device's push token and topics on the push server. */
class IgrejaRepository @Inject constructor(
    private val application: Application,
    private val api: API,
    private val buildConfigInfo: BuildConfigInfo
) {
    private val apiNotification: ApiPrimeNotification by lazy { ApiPrimeNotification.create(buildConfigInfo.pushApiUrl) }

    /**
     * Read from resources on each call and sent as the push server's authorization value, with the
     * prefix "key=".
     */
    private val pushKey get() = "key=${application.getString(R.string.notificacao_prime_key)}"

    suspend fun getIgrejaInfo(idIgreja: Int) = api.getInfoIgreja360(idIgreja)

    suspend fun getMenu(token: String?, idIgreja: Int) = api.getMenu(token, idIgreja)

    suspend fun registerDeviceInstallation(applicationId: String) {
        // Settings.Secure.getString can return null, which is why installationId is nullable.
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        // Nothing in the reply is read, so it is closed at once to release the connection; the two
        // push calls below do the same.
        api.registerDeviceInstallation(
            Prefs.idIgrejaSelecionada,
            DeviceInstallation(androidId, applicationId, "android")
        ).close()
    }

    suspend fun setDeviceTokenPush(token: String, applicationId: String) {
        apiNotification.registerDevice(pushKey, PushDevice(token, applicationId)).close()
    }

    suspend fun setTopicPush(token: String, topic: String, subscribe: Boolean, applicationId: String) {
        apiNotification.addTopicPush360(pushKey, PushTopic(token, topic, subscribe, applicationId)).close()
    }

    suspend fun getNotificacoes(token: String, idIgreja: Int) = api.getNotificacoes("Bearer $token", idIgreja)

    suspend fun marcaNotificacoesVistas(token: String, idIgreja: Int) = api.marcaNotificacoesVistas("Bearer $token", idIgreja)
}
