/*
 * Sets up Prefs and then Firebase, both before super.onCreate, where Hilt injects the application.
 */
package com.jalrevio.app

import android.app.Application
import com.google.firebase.FirebaseApp
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ChurchApplication : Hilt_ChurchApplication() {

    override fun onCreate() {
        Prefs.init(this)
        // Its settings come from the resources (settings.xml: google_app_id and the others).
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
