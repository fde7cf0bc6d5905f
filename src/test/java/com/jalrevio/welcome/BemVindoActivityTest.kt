/*
 * Robolectric tests for the welcome screen. Until the terms box is ticked, neither button does
 * anything. Once it is ticked, continuing without login stores the acceptance and finishes with
 * RESULT_OK, and login starts LoginActivity for a result that is passed up only when it is OK.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.widget.CheckBox
import com.google.gson.Gson
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BemVindoActivityTest {

    @Before
    fun church() {
        // Every test starts with church 340 in the preferences, and the welcome text shows that
        // church's name.
        Prefs.infoIgreja = Gson().fromJson("""{"id": 340, "nome": "Igreja Central"}""", IgrejaInfo::class.java)
    }

    private fun launch() = Robolectric.buildActivity(BemVindoActivity::class.java).setup().get()

    @Test
    fun neitherButtonGoesOnUntilTheTermsAreTicked() {
        val activity = launch()
        assertEquals("Bem-vindo ao app da Igreja Central", activity.text(R.id.textBemVindo))
        activity.click(R.id.continuarSemLogin)
        activity.click(R.id.botaoLogin)
        // Neither button stored the acceptance, finished the screen or started another activity.
        assertFalse(activity.isFinishing || Prefs.aceitouTermos)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun continuingWithoutLoginStoresTheAcceptance() {
        val activity = launch()
        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.click(R.id.continuarSemLogin)
        assertTrue(activity.isFinishing && Prefs.aceitouTermos)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aSuccessfulLoginIsPassedUp() {
        val activity = launch()
        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.click(R.id.botaoLogin)
        // Login is started for a result, and the acceptance is already stored at this point.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        assertTrue(Prefs.aceitouTermos)

        // A cancelled login leaves the welcome screen open; only RESULT_OK finishes it, with
        // RESULT_OK of its own.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
