/*
 * Tests PushNotificationViewModel's device, topic and notification calls against the reset server,
 * with church 340 selected. Each callback-based call runs through step, which records a name when
 * the callback fires and waits for it. That makes the calls reach the server strictly one after
 * another. The badge test loads notifications twice and checks the flag that checaNotificacaoNova
 * reports after each load.
 */
package com.jalrevio.old.activities.igreja

import com.jalrevio.old.common.checaNotificacaoNova
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.string
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.themedActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushNotificationViewModelTest {
    private val viewModel by lazy { PushNotificationViewModel(churchRepository()) }
    private val app = "com.example.churchapp"
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        freshServer()
        Prefs.idIgrejaSelecionada = 340
    }

    /**
     * Hands the call a callback that appends name to calls; waiting until name is the last entry
     * proves this call's callback ran, and not an earlier one.
     */
    private fun step(name: String, call: (() -> Unit) -> Unit) {
        call { calls.add(name) }
        waitUntil { calls.lastOrNull() == name }
    }

    @Test
    fun deviceTokenAndTopicsAreKeptByThePushServer() {
        step("device") { viewModel.setDeviceTokenPush("fcm-1", app, it) }
        step("all") { viewModel.subscribeTopicPush("fcm-1", "all", app, it) }
        step("cultos") { viewModel.subscribeTopicPush(downstreamRegistrationToken = "fcm-1", topic = "cultos", applicationId = app, callback = it) }
        step("-all") { viewModel.unsubscribeTopicPush("fcm-1", "all", app, it) }
        // One device token is stored, and after subscribing to all and then unsubscribing from it
        // only cultos remains.
        assertEquals(listOf("fcm-1"), ChurchServer.store.all("pushDevices").map { it.string("token") })
        assertEquals(listOf("cultos"), ChurchServer.store.all("pushTopics").map { it.string("topic") })
    }

    @Test
    fun theBadgeShowsWhileAnyNotificationIsUnseen() {
        val activity = themedActivity()
        Prefs.token = ChurchServer.tokens.issue(1).accessToken
        val badge = mutableListOf<Boolean>()
        // The badge observer is set up before loading, so each carregaNotificacoes below adds one
        // badge value.
        checaNotificacaoNova(pushNotificationViewModel = viewModel, activity = activity) { badge.add(it) }
        viewModel.carregaNotificacoes(activity)
        waitUntil { badge.size == 1 }
        // Notifications are listed newest id first.
        assertEquals(listOf(2, 1), viewModel.notificacoes.value?.map { it.id })
        // Once notification 2 is marked seen, the reload finds none unseen, so the second badge
        // value is false.
        ChurchServer.store.update("notificacoes", 2, "visto" to true)
        viewModel.carregaNotificacoes(activity)
        waitUntil { badge.size == 2 }
        assertEquals(listOf(true, false), badge)
    }
}
