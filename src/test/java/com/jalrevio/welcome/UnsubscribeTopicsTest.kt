/*
 * Checks that unsubscribeChurchFromTopics drops this device's push topics for the church left and
 * nothing else. Topics are subscribed for device token fcm-1 on the stub push server. The call is
 * then made before any Firebase token exists, with church 0, with church 340, and from an org
 * build. send applies one subscription change and returns the device's topics.
 */
package com.jalrevio.welcome

import com.google.firebase.iid.FirebaseInstanceId
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.sendTopic
import com.jalrevio.testing.storeFirebaseToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * In its own sandbox (class loader), as FirebaseInstanceId keeps one token store per process,
 * opened by the first application: this single test's. The stub server may then be another
 * sandbox's, so it is reached over HTTP only, and stopped when it was this sandbox's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.firebase.iid"])
class UnsubscribeTopicsTest {
    private val key get() = app.getString(R.string.notificacao_prime_key)
    private val appId = "com.example.churchapp"
    private val email = "maria.souza@exemplo.com.br"

    /** The device's topics as the push server keeps them after the call. */
    private fun send(topic: String, subscribe: Boolean): Set<String> = sendTopic("fcm-1", topic, subscribe)

    /**
     * An unsubscribe of "-", never subscribed here, just reports the topics unchanged.
     */
    private fun topics() = send("-", false)

    @After
    fun stopServer() = ChurchServer.stop()

    @Test
    fun theChurchLeftIsDroppedFromThisDevicesPushTopics() = runBlocking {
        freshServer()
        // Church 340's topics in both the name|id and the joined form, plus its member e-mail
        // topic and one topic of church 341 that must survive.
        val subscribed = listOf("all|340", "eventos|340", "cultos|340", "noticias|340", "$email|340", "all|341", "all340", "noticias340")
        for (topic in subscribed) send(topic, true)
        val repository = listaIgrejaRepository()

        assertNull(FirebaseInstanceId.getInstance().token) // no token yet: nothing is sent
        repository.unsubscribeChurchFromTopics(340, key, appId, email)
        assertEquals(subscribed.toSet(), topics())

        storeFirebaseToken("fcm-1")
        repository.unsubscribeChurchFromTopics(0, key, appId, email)
        assertEquals(subscribed.toSet(), topics())
        repository.unsubscribeChurchFromTopics(340, key, appId, email)
        // The default build drops only church 340's name|id topics, the e-mail one included.
        assertEquals(setOf("all|341", "all340", "noticias340"), topics())
        listaIgrejaRepository(org = "churchapp").unsubscribeChurchFromTopics(340, key, appId) // a One build's topics
        assertEquals(setOf("all|341"), topics())
    }
}
