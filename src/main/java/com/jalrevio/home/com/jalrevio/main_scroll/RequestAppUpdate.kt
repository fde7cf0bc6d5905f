/*
 * Wraps Play Core's in-app update for one update type. A screen calls checkForUpdates and, when an
 * update is available, starts it with startUpdateFlowForResult through its result launcher. While
 * a flexible download runs, the screen keeps installListener registered through
 * updateListenerRegistration, and the listener completes the update when the download ends. On
 * returning, endUpdateFlowForResult completes a finished download or resumes an immediate update.
 * managerFor supplies the manager to each new instance.
 */
package com.jalrevio.home.com.jalrevio.main_scroll

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/** Google Play's in-app update of one type (AppUpdateType.FLEXIBLE or IMMEDIATE) for the screen. */
class RequestAppUpdate(activity: AppCompatActivity, private val updateType: Int) {

    /**
     * Obtained once, at construction, so managerFor must be replaced before an instance is
     * created.
     */
    private val appUpdateManager = managerFor(activity)

    /**
     * A getter, so the options are rebuilt from the fixed updateType on each use.
     */
    private val options get() = AppUpdateOptions.defaultOptions(updateType)

    // A FLEXIBLE update downloads while the app runs; once downloaded it is installed.
    private val installListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate()
    }

    /** Tells the listener when Play has an update that this type allows. */
    fun checkForUpdates(listener: UpdateResultListener) {
        // Only a successful query can reach the listener; nothing is reported otherwise.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(updateType)) {
                listener.onUpdateAvailable(info)
            }
        }
    }

    fun startUpdateFlowForResult(info: AppUpdateInfo, launcher: ActivityResultLauncher<IntentSenderRequest>) {
        // The result goes to whatever callback the launcher was registered with.
        appUpdateManager.startUpdateFlowForResult(info, launcher, options)
    }

    /** Back on the screen: a downloaded update installs, and an IMMEDIATE one under way shows again. */
    fun endUpdateFlowForResult(activity: Activity) {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
            } else if (updateType == AppUpdateType.IMMEDIATE &&
                info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // Uses the request-code variant, so this result arrives in the activity's
                // onActivityResult with code 530, not through a launcher.
                appUpdateManager.startUpdateFlowForResult(info, activity, options, REQUEST_CODE)
            }
        }
    }

    fun updateListenerRegistration(register: Boolean) {
        // The same listener object is passed both ways, so unregistering removes exactly what
        // registering added.
        if (register) appUpdateManager.registerListener(installListener) else appUpdateManager.unregisterListener(installListener)
    }

    companion object {
        private const val REQUEST_CODE = 530

        /** Where the manager comes from: Google Play's; a test puts in the library's FakeAppUpdateManager. */
        var managerFor: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create
    }
}
