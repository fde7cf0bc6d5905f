/*
 * Interface through which the AppUpdateInfo of an available Google Play update reaches its
 * implementer.
 */
package com.jalrevio.home.com.jalrevio.main_scroll

import com.google.android.play.core.appupdate.AppUpdateInfo

/** Hears from RequestAppUpdate that Google Play has an update the screen may start. */
interface UpdateResultListener {
    fun onUpdateAvailable(info: AppUpdateInfo)
}
