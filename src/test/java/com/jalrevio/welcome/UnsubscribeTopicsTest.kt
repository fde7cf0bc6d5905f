package com.jalrevio.welcome

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.jalrevio.app.AppModule
import com.jalrevio.old.api.ApiPrimeNotification
import com.jalrevio.old.firebase.PushTopic
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.gson
import com.jalrevio.testing.freshServer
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

    /** The token as the library keeps it once Google's service has handed it over. */
    private fun storeToken(token: String) {
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString(
            "|T|${FirebaseApp.getInstance().options.gcmSenderId}|*",
            """{"token":"$token","appVersion":"$version","timestamp":${System.currentTimeMillis()}}"""
        ).commit()
    }

    private val push by lazy { ApiPrimeNotification.create(AppModule.provideBuildConfigInfo(app).pushApiUrl) }

    /** The device's topics as the push server keeps them after the call. */
    private suspend fun send(topic: String, subscribe: Boolean): Set<String> =
        gson.fromJson(push.addTopicPush360("key=$key", PushTopic("fcm-1", topic, subscribe, appId)).string(), JsonObject::class.java)
            .getAsJsonArray("topics").map { it.asString }.toSet()

    private suspend fun topics() = send("-", false)

    @After
    fun stopServer() = ChurchServer.stop()

    @Test
    fun theChurchLeftIsDroppedFromThisDevicesPushTopics() = runBlocking {
        freshServer()
        val subscribed = listOf("all|340", "eventos|340", "cultos|340", "noticias|340", "$email|340", "all|341", "all340", "noticias340")
        for (topic in subscribed) send(topic, true)
        val repository = listaIgrejaRepository()

        assertNull(FirebaseInstanceId.getInstance().token) // no token yet: nothing is sent
        repository.unsubscribeChurchFromTopics(340, key, appId, email)
        assertEquals(subscribed.toSet(), topics())

        storeToken("fcm-1")
        repository.unsubscribeChurchFromTopics(0, key, appId, email)
        assertEquals(subscribed.toSet(), topics())
        repository.unsubscribeChurchFromTopics(340, key, appId, email)
        assertEquals(setOf("all|341", "all340", "noticias340"), topics())
        listaIgrejaRepository(org = "churchapp").unsubscribeChurchFromTopics(340, key, appId) // a One build's topics
        assertEquals(setOf("all|341"), topics())
    }
}
