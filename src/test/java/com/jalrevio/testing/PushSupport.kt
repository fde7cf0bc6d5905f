/*
 * Helpers for push tests. One stores a Firebase token where the Firebase instance id code reads
 * it, so the app finds a token without Google's service. The other subscribes a token to a topic,
 * or drops it, through the app's push API and returns the topics the server now lists.
 */
package com.jalrevio.testing

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.jalrevio.app.AppModule
import com.jalrevio.old.R
import com.jalrevio.old.api.ApiPrimeNotification
import com.jalrevio.old.firebase.PushTopic
import com.jalrevio.stubserver.gson
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** The token as FirebaseInstanceId keeps it once Google's service has handed it over. */
fun storeFirebaseToken(token: String) {
    val app = RuntimeEnvironment.getApplication()
    // The stored appVersion is the package's versionCode.
    val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    // The key is built from the Firebase app's sender id; the value holds the token, version and a
    // current timestamp, and commit writes it at once.
    app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString(
        "|T|${FirebaseApp.getInstance().options.gcmSenderId}|*",
        """{"token":"$token","appVersion":"$version","timestamp":${System.currentTimeMillis()}}"""
    ).commit()
}

/** Subscribes the device's token to the topic (or drops it) on the push server; the device's topics after the call. */
fun sendTopic(token: String, topic: String, subscribe: Boolean): Set<String> = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    val build = AppModule.provideBuildConfigInfo(app)
    // The call goes to the build's push URL with the key from a string resource and the build's
    // application id.
    val answer = ApiPrimeNotification.create(build.pushApiUrl)
        .addTopicPush360("key=${app.getString(R.string.notificacao_prime_key)}", PushTopic(token, topic, subscribe, build.applicationId))
    // The server's answer lists the device's topics; parsing them into a set makes their order not
    // matter.
    gson.fromJson(answer.string(), JsonObject::class.java).getAsJsonArray("topics").map { it.asString }.toSet()
}
