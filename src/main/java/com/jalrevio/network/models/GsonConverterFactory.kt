/*
 * Builds Retrofit's Gson converter from a Gson instance set to lenient mode, so the converter
 * parses slightly malformed JSON responses instead of rejecting them.
 */
package com.jalrevio.network.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.converter.gson.GsonConverterFactory as RetrofitGsonConverterFactory

class GsonConverterFactory {

    companion object{

        fun getGsonConverterFactory(): RetrofitGsonConverterFactory {
            return RetrofitGsonConverterFactory.create(getGson())
        }

        private fun getGson(): Gson = GsonBuilder()
            .setLenient()
            .create()
    }

}
