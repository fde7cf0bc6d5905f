/*
 * Builds a Retrofit client for a given base URL, using an OkHttpClient with 30-second connect and
 * read timeouts. JSON goes through GsonConverterFactory.getGsonConverterFactory().
 */
package com.jalrevio.network.models

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit as RetrofitClient

/** Builds the Retrofit client of one server, with JSON through the app's Gson converter. */
object Retrofit {

    fun getRetrofit(baseUrl: String): RetrofitClient = RetrofitClient.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.getGsonConverterFactory())
        .build()
}
