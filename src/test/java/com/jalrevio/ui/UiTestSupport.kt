/*
 * Shared helpers for the UI tests: a themed activity to host views and dialogs, and ways to find
 * the dialog shown last and click its views, each draining the main looper so that posted work has
 * run.
 */
package com.jalrevio.ui

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** An activity on the app's theme, as the app's screens host these views and dialogs. */
fun themedActivity(): AppCompatActivity =
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/** The dialog shown last, after the main looper has run. */
fun latestDialog(): Dialog {
    ShadowLooper.idleMainLooper()
    return ShadowDialog.getLatestDialog()
}

fun Dialog.click(id: Int) {
    findViewById<View>(id).performClick()
    ShadowLooper.idleMainLooper()
}
