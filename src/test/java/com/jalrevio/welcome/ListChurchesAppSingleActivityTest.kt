/*
 * Robolectric tests for the single-app church list on a Connect build, driven against the stub
 * server. A signed-in user must get past a logout dialog before the confirmation sheet appears,
 * and confirming clears the session and sends them to the welcome screen with the new church. A
 * guest goes straight to the sheet, and the screen then finishes with RESULT_OK.
 */
package com.jalrevio.welcome

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.view.View
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.click
import com.jalrevio.ui.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp", shadows = [ConnectBuild::class])
class ListChurchesAppSingleActivityTest {

    @Before
    fun server() = freshServer()

    private fun launch(troca: Boolean = false) = Robolectric.buildActivity(
        ListChurchesAppSingleActivity::class.java,
        Intent(app, ListChurchesAppSingleActivity::class.java).putExtra(ListChurchesAppSingleActivity.TROCA_IGREJA_INTENT, troca)
    ).setup().get()

    @Test
    fun aSignedInUserConfirmsLogsOutAndChoosesAnotherChurchOfTheApp() {
        Prefs.idIgrejaSelecionada = 340
        Prefs.user = Usuario360(1, "maria.souza@exemplo.com.br")
        Prefs.usuario = Usuario(id = 10)
        Prefs.token = ChurchServer.tokens.issue(1).accessToken
        val activity = launch()
        val rows = activity.rows(4)
        assertEquals("Igreja ChurchApp Rio", rows[3].rowText(R.id.cardIgrejaNome))

        rows[3].performClick()
        // Declining the dialog keeps the user signed in and shows no sheet.
        latestDialog().click(R.id.whiteButton)
        assertNotNull(Prefs.user)
        assertNull(activity.supportFragmentManager.findFragmentByTag("confirmarIgrejaBottomSheet"))

        val sheet = { activity.supportFragmentManager.findFragmentByTag("confirmarIgrejaBottomSheet")?.view }
        rows[3].performClick()
        latestDialog().click(R.id.coloredButton)
        waitUntil { sheet() != null }
        // Going back from the sheet closes it and still leaves the user signed in.
        sheet()!!.findViewById<View>(R.id.botaoVoltar).performClick()
        waitUntil { sheet() == null }
        assertNotNull(Prefs.user)

        rows[3].performClick()
        latestDialog().click(R.id.coloredButton)
        // Only confirming on the sheet clears the user and token, starts BemVindoActivity and
        // stores church 343 with its info.
        activity.confirmChoice()
        assertNull(Prefs.user)
        assertNull(Prefs.token)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(BemVindoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(343, Prefs.idIgrejaSelecionada)
        assertEquals("Igreja ChurchApp Rio", Prefs.infoIgreja?.nome)
    }

    @Test
    fun aGuestGoesStraightToTheSheetAndTheChoiceReturnsOk() {
        Prefs.aceitouTermos = true
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val activity = launch(troca = true)
        // When changing church, the attention notice shows and the location holder is hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutAtencaoTrocaIgrejaUsuario).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.listaIgrejasLocalizacaoHolder).visibility)

        // The reported position moves the ChurchApp Rio church to the first row.
        activity.reportLocation(-22.91, -43.18)
        waitUntil { activity.rows(4)[0].rowText(R.id.cardIgrejaNome) == "Igreja ChurchApp Rio" }
        // As a guest, a row click opens the sheet with no logout dialog.
        activity.rows(4)[0].performClick()
        activity.confirmChoice()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(343, Prefs.idIgrejaSelecionada)
    }
}
