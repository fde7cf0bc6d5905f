// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
// Only what the app calls: the default app's instance and fetchAndActivate. There is no Remote
// Config backend here, so a fetch brings no values and activating changes nothing: the task
// answers false, as the real one does when no newer values were fetched.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseRemoteConfig private constructor() {

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    companion object {
        private val instances = HashMap<String, FirebaseRemoteConfig>()

        /** The default app's instance; like the real one, it needs FirebaseApp initialised. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig =
            synchronized(instances) { instances.getOrPut(FirebaseApp.getInstance().name) { FirebaseRemoteConfig() } }
    }
}
