package com.jalrevio.app

import android.app.Application
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ChurchApplication : Hilt_ChurchApplication() {

    override fun onCreate() {
        Prefs.init(this)
        super.onCreate()
    }
}
