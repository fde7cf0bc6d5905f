/*
 * FirebaseApp is set up before FirebaseRemoteConfig.getInstance, and fetchAndActivate runs without
 * being awaited.
 */
package com.jalrevio.old

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The app's Firebase Remote Config: started at the splash, it fetches and activates the values. */
object JalreVioRemoteConfig {

    fun startRemoteConfig(context: Context) {
        FirebaseApp.initializeApp(context)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }
}
