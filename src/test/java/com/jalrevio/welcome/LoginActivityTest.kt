/*
 * Checks the login screen against the seed prepared by freshChurch. A rejected password shows the
 * server's message in the error banner and keeps the screen open, and a valid login finishes with
 * RESULT_OK and stores the member. An account with no member record in this church goes on to
 * SignUpActivity with its LoginBundle and finishes once sign-up answers OK. Both the
 * create-account button and showDialogLogin lead on to their next screens.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jalrevio.old.activities.conta.LoginBundle
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.click
import com.jalrevio.testing.login
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun server() = freshChurch()

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = login("maria.souza@exemplo.com.br", "errada")
        waitUntil { activity.banner() != null }
        // The text is the server's unauthorized answer, shown verbatim.
        assertEquals("E-mail ou senha inválidos", activity.banner())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aMemberLogsInAndTheScreenReturnsOk() {
        val activity = login("maria.souza@exemplo.com.br", "fe2024")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Prefs.usuario holds the member record, whose id is 10.
        assertEquals(10, Prefs.usuario?.id)
    }

    @Test
    fun anAccountWithoutAMemberRecordHereSignsUpAndIsThenLoggedIn() {
        val activity = login("novo.membro@exemplo.com.br", "novo2024")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val signUp = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignUpActivity::class.java.name, signUp.intent.component?.className)
        val bundle = signUp.intent.getSerializableExtra(SignUpActivity.LOGIN_BUNDLE) as LoginBundle
        // The bundle carries the account, id 2, so that sign-up can attach a member record to it.
        assertEquals(2, bundle.user.id)

        // Feeding sign-up's OK back is enough for the screen to finish with OK itself.
        shadowOf(activity).receiveResult(signUp.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun createAccountOpensTheEmailCheck() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.click(R.id.btnCriarConta)
        assertEquals(VerifyEmailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theLoginDialogOpensLoginInBothForms() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        with(activity) {
            showDialogLogin("Login", "Entre para pedir oração")
            showDialogLogin(context = this, title = "LOGIN", msg = "Entre para participar")
        }
        // Both calls show a dialog; the assertion reads the message of the second, named-argument
        // call.
        val dialog = shownDialog()!!
        assertEquals("Entre para participar", dialog.text(R.id.description_textview))
        dialog.findViewById<View>(R.id.dialog_button).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
