/*
 * Talks to a separate push server. registerDevice sends the device's token, and addTopicPush360
 * changes its topic subscriptions. Both send the key given as the Authorization header.
 */
package com.jalrevio.old.api

import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.firebase.PushDevice
import com.jalrevio.old.firebase.PushTopic
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The push server, which keeps each device's topics. */
interface ApiPrimeNotification {

    /** Adds the device to the topic, or drops it when subscribe is false. */
    @POST("topics")
    suspend fun addTopicPush360(@Header("Authorization") key: String, @Body topic: PushTopic): ResponseBody

    /** Registers the device's token for the app. */
    @POST("devices")
    suspend fun registerDevice(@Header("Authorization") key: String, @Body device: PushDevice): ResponseBody

    companion object {
        /**
         * Builds a new service each time from the shared helper for the given base URL. The
         * relative paths topics and devices are resolved against that URL.
         */
        fun create(baseUrl: String): ApiPrimeNotification =
            Retrofit.getRetrofit(baseUrl).create(ApiPrimeNotification::class.java)
    }
}
