/*
 * Robolectric tests for the app's dialogs. Each test shows a dialog on a themed activity, finds it
 * through latestDialog, clicks a button by id, and checks which callbacks ran and whether the
 * dialog closed. The calls list keeps callback runs in order, so one assertion checks both which
 * callbacks ran and in what sequence.
 */
package com.jalrevio.ui

import android.widget.FrameLayout
import android.widget.TextView
import com.jalrevio.ui.dialogs.BirthdayDialog
import com.jalrevio.ui.dialogs.CommonDialog
import com.jalrevio.ui.dialogs.GenericAlertDialog
import com.jalrevio.ui.dialogs.LoadingDialog
import com.jalrevio.ui.old.dialog.JalrevioAlertDialog
import com.jalrevio.ui.old.dialog.SuccessDialog
import com.jalrevio.ui.old.dialog.TrocaOrganizacaoConfirmDialog
import com.jalrevio.ui.old.dialog.VerifyAccountDialog
import com.jalrevio.ui.old.dialog.displayYesOrNoDialogHorizontal
import com.jalrevio.ui.old.dialog.displayYesOrNoDialogHorizontalVersionTwo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = themedActivity()
    /**
     * A fresh list for each test instance, so recorded calls never carry over between tests.
     */
    private val calls = mutableListOf<String>()

    /**
     * Reads a view's text from the dialog shown last, after the main looper has run.
     */
    private fun text(id: Int) = latestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun genericAlertRunsItsActionOnConfirmAndLocksWhenAsked() {
        // isUserLock = true hides the close button, as the check below shows.
        GenericAlertDialog(activity, "Título", "Descrição", isUserLock = true) { calls.add("ok") }.show()
        val dialog = latestDialog()
        assertEquals(android.view.View.GONE, dialog.findViewById<android.view.View>(R.id.closeButton).visibility)
        // Confirm runs the action and also dismisses the dialog.
        dialog.click(R.id.confirmBtn)
        assertEquals(listOf("ok"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun alertDialogButtonDismissesThenRunsTheCallback() {
        JalrevioAlertDialog(activity).show("Aviso", "Mensagem", "Fechar") { calls.add("done") }
        assertEquals("Fechar", text(R.id.dialog_button))
        val dialog = latestDialog()
        // The button both dismisses the dialog and runs the callback.
        dialog.click(R.id.dialog_button)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun successDialogCloseIconAlsoRunsTheCallback() {
        SuccessDialog(activity).show("Conta criada") { calls.add("finish") }
        val dialog = latestDialog()
        // Shown with only a title, the description view stays hidden.
        assertEquals(android.view.View.GONE, dialog.findViewById<TextView>(R.id.description_textview).visibility)
        // The close icon runs the callback as well, not just a dismissal.
        dialog.click(R.id.close_icon)
        assertEquals(listOf("finish"), calls)
    }

    @Test
    fun churchChangeRunsTheCallbackOnlyOnYes() {
        TrocaOrganizacaoConfirmDialog(activity, "Igreja Central") { calls.add("yes") }.show()
        // The message is the change-church string, then a space, then the church name.
        assertEquals(activity.getString(R.string.text_change_church_to) + " Igreja Central",
            text(R.id.alet_textview_nome_troca))
        // No closes the dialog without running the callback, so a second dialog is shown to test
        // the yes path.
        latestDialog().click(R.id.alert_no_button)
        assertTrue(calls.isEmpty())
        TrocaOrganizacaoConfirmDialog(activity, "Igreja Central") { calls.add("yes") }.show()
        latestDialog().click(R.id.alert_yes_button)
        assertEquals(listOf("yes"), calls)
    }

    @Test
    fun verifyAccountDialogDescribesEachKind() {
        VerifyAccountDialog(activity, FrameLayout(activity))
            .show(VerifyAccountDialog.RECUPERAR_SENHA) { calls.add("understood") }
        // The description fills the shared account-message template with the text for the dialog
        // kind.
        assertEquals(activity.getString(R.string.jalrevio_account_message,
            activity.getString(R.string.enviamos_email_recuperacao)), text(R.id.description))
        val ativar = VerifyAccountDialog(activity, FrameLayout(activity))
        ativar.show(VerifyAccountDialog.ACTIVATE_ACCOUNT_DIALOG) { calls.add("understood") }
        assertEquals(activity.getString(R.string.jalrevio_account_message,
            activity.getString(R.string.activate_account_dialog_text)), text(R.id.description))
        latestDialog().click(R.id.buttonUnderstood)
        assertEquals(listOf("understood"), calls)
        // Showing the same instance again takes the new callback, so the second click records
        // again rather than understood.
        ativar.show(VerifyAccountDialog.ACTIVATE_ACCOUNT_DIALOG) { calls.add("again") }
        latestDialog().click(R.id.buttonUnderstood)
        assertEquals(listOf("understood", "again"), calls)
    }

    @Test
    fun commonDialogShowsTheMessageAndButton() {
        CommonDialog(activity).show(message = "Célula cheia", positiveText = "Entendi")
        assertEquals("Célula cheia", text(R.id.dialogMessage))
        assertEquals("Entendi", text(R.id.coloredButton))
        val dialog = latestDialog()
        dialog.click(R.id.coloredButton)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun yesOrNoDialogsRunTheChosenFunction() {
        displayYesOrNoDialogHorizontal(activity, "Remover", "Remover participante?", "Sim", "Não",
            funcNegative = { calls.add("no") }, funcPositive = { calls.add("yes") })
        // whiteButton is the negative choice, so only funcNegative runs.
        latestDialog().click(R.id.whiteButton)
        displayYesOrNoDialogHorizontalVersionTwo(activity, "Sair", "Sair da conta?") { calls.add("ok") }
        // The second variant's colored button runs its single callback.
        latestDialog().click(R.id.coloredButton)
        assertEquals(listOf("no", "ok"), calls)
    }

    @Test
    fun birthdayDialogReportsItsDismissal() {
        BirthdayDialog(activity).show("Feliz aniversário", "Ana") { calls.add("dismissed") }
        // The second argument becomes the dialog message.
        assertEquals("Ana", text(R.id.dialogMessage))
        latestDialog().click(R.id.coloredButton)
        assertEquals(listOf("dismissed"), calls)
    }

    @Test
    fun loadingDialogsShowAndDismiss() {
        val loading = LoadingDialog(activity)
        loading.show("Carregando")
        assertTrue(latestDialog().isShowing)
        loading.dismiss()
        assertFalse(latestDialog().isShowing)
        val plain = activity.jalrevioDialogLoading()
        plain.show()
        assertTrue(plain.isShowing)
        // The plain loading dialog is built not cancelable, so back presses and outside taps leave
        // it showing.
        assertFalse(org.robolectric.Shadows.shadowOf(plain).isCancelable)
    }
}
