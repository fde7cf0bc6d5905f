/*
 * Checks the e-mail step before sign-up, on freshChurch's seed. Only a well-formed address gets
 * the check icon and is sent on. The server's answer sends an unknown address to SignUpActivity,
 * an account of another church to a dialog whose button closes the screen, and an inactive account
 * to a dialog that keeps it open. An account already in this church gets the inline error. check
 * types the address on a new activity and presses continue, and dialogText waits for the shown
 * dialog's description.
 */
package com.jalrevio.welcome

import android.view.View
import android.widget.EditText
import com.jalrevio.old.activities.conta.VerifyEmailBundle
import com.jalrevio.testing.click
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifyEmailActivityTest {

    @Before
    fun server() = freshChurch()

    private fun type(email: String): VerifyEmailActivity {
        val activity = Robolectric.buildActivity(VerifyEmailActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        return activity
    }

    private fun check(email: String) = type(email).apply { click(R.id.buttonContinue) }

    private fun dialogText(): String {
        waitUntil { shownDialog()?.findViewById<View>(R.id.description) != null }
        return shownDialog()!!.text(R.id.description)
    }

    @Test
    fun onlyAWellFormedEmailIsSentAndGetsTheCheckIcon() {
        // Empty, no @, nothing after the @, a domain without a dot, and a space in the local part.
        for (bad in listOf("", "maria", "maria@", "maria@exemplo", "maria souza@exemplo.com.br")) {
            val activity = check(bad)
            assertEquals(bad, activity.getString(R.string.insert_valid_email), activity.text(R.id.errorEmailMsg))
            // Index 2 is the right-hand compound drawable, where the check icon shows.
            assertNull(bad, activity.findViewById<EditText>(R.id.email).compoundDrawables[2])
            assertFalse(activity.isFinishing)
        }
        // Typing alone, with no click, is enough to show the icon.
        val good = type("maria.souza@exemplo.com.br")
        assertNotNull(good.findViewById<EditText>(R.id.email).compoundDrawables[2])
    }

    @Test
    fun anEmailWithoutAccountGoesOnToSignUp() {
        val activity = check("nova.pessoa@exemplo.com.br")
        waitUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, next.component?.className)
        assertEquals(VerifyEmailBundle("nova.pessoa@exemplo.com.br", isNewUser = true),
            next.getSerializableExtra(SignUpActivity.VERIFY_EMAIL_BUNDLE))
    }

    @Test
    fun anAccountOfAnotherChurchIsToldToLogIn() {
        val activity = check("novo.membro@exemplo.com.br")
        assertTrue(dialogText().endsWith(activity.getString(R.string.verify_account_bottom_info)))
        shownDialog()!!.findViewById<View>(R.id.buttonUnderstood).performClick()
        // Understood closes the screen here, unlike for an inactive account.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInactiveAccountIsToldToActivateIt() {
        val activity = check("aguardando.ativacao@exemplo.com.br")
        assertTrue(dialogText().endsWith(activity.getString(R.string.activate_account_dialog_text)))
        shownDialog()!!.findViewById<View>(R.id.buttonUnderstood).performClick()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anAccountAlreadyInThisChurchGetsAnError() {
        // Capital letters still find maria.souza's account, so the lookup ignores case.
        val activity = check("Maria.Souza@exemplo.com.br")
        waitUntil { activity.text(R.id.errorEmailMsg).isNotEmpty() }
        assertEquals(activity.getString(R.string.has_account_error), activity.text(R.id.errorEmailMsg))
        assertFalse(activity.isFinishing)
    }
}
