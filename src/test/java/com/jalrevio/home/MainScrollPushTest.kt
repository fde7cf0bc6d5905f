/*
 * Checks that launching the main scroll screen registers the device once and subscribes its push
 * token to the topics that the notification switches and the signed-in member call for. A later
 * launch after sign-out must drop the member's topic. Registration finishes after launch, so the
 * topic set is polled with waitUntil. The stub server's state is read back through its info
 * endpoint, and the server is stopped after each test.
 */
package com.jalrevio.home

import android.provider.Settings
import com.google.gson.JsonObject
import com.jalrevio.account.MARIA
import com.jalrevio.account.signIn
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.gson
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.sendTopic
import com.jalrevio.testing.storeFirebaseToken
import com.jalrevio.testing.waitUntil
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * In a sandbox (class loader) of its own, as FirebaseInstanceId keeps one token store per sandbox,
 * opened by the first application (see UnsubscribeTopicsTest); its instrumented packages differ
 * from that test's only to get one. The stub server is reached over HTTP only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.firebase.iid", "com.google.firebase.installations"], shadows = [BuildFlags::class])
class MainScrollPushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Its result is compared below with sets of topic names, so it stands for the topics the token
     * fcm-home holds on the stub.
     */
    private fun topics() = sendTopic("fcm-home", "-", false)

    /**
     * Reads the stub's info JSON and takes collections.<collection> as an int; a collection the
     * stub has not listed counts as 0.
     */
    private fun count(collection: String) = gson.fromJson(URL(ChurchServer.baseUrl + "__stub/info").readText(), JsonObject::class.java)
        .getAsJsonObject("collections").get(collection)?.asInt ?: 0

    @After
    fun stopServer() = ChurchServer.stop()

    @Test
    fun theDeviceAndItsTopicsFollowTheSwitchesAndTheMember() {
        freshServer()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        signIn()
        Prefs.awnseredNotificationPermission = true
        Prefs.notificacaoAoVivo = false
        storeFirebaseToken("fcm-home")
        // The token starts out subscribed to cultos, but notificacaoAoVivo is false above, so the
        // set expected after launch has no cultos.
        sendTopic("fcm-home", "cultos", true)

        launch<MainScrollActivity>()
        waitUntil { topics() == setOf("all", "noticias", "eventos", MARIA) }
        // Exactly one pushDevices record and one instalacoes record must exist after the launch.
        assertEquals(1 to 1, count("pushDevices") to count("instalacoes"))

        // Signed out: the email kept at logout is dropped, and then forgotten.
        Prefs.user = null
        // There is no user but an email is kept for unsubscribing, so the next launch must drop
        // that member's topic.
        Prefs.primePushEmailToUnsubscribe = MARIA
        launch<MainScrollActivity>()
        // The empty string marks the kept email as handled, and only then is the topic set
        // checked, now without MARIA.
        waitUntil { Prefs.primePushEmailToUnsubscribe == "" }
        assertEquals(setOf("all", "noticias", "eventos"), topics())
    }
}
