/*
 * Drives the church-choice screen under Robolectric against a freshly seeded stub server. It
 * covers the list, its text filter and its re-sorting once a location is reported. It covers
 * confirming a church, which stores it in Prefs, fetches its assets and then opens
 * BemVindoActivity or returns OK. It also covers refusing the church already chosen, moving a
 * signed-in member's record in troca mode, and the error dialogs.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.int
import com.jalrevio.testing.click
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.login
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.served
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.click
import com.jalrevio.ui.latestDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // every row on screen
class ListaIgrejasActivityTest {
    private val central = "Igreja ChurchApp Central"
    private val campinas = "Igreja ChurchApp Campinas"
    private val santos = "Igreja ChurchApp Santos"

    @Before
    fun server() = freshServer()

    private fun launch(troca: Boolean = false) = Robolectric.buildActivity(
        ListaIgrejasActivity::class.java,
        Intent(app, ListaIgrejasActivity::class.java).putExtra(ListaIgrejasActivity.TROCA_IGREJA_INTENT, troca)
    ).setup().get()

    /**
     * A missing dialog or title view yields null, so the wait simply goes on.
     */
    private fun waitForDialog(message: Int) =
        waitUntil { latestDialog().findViewById<TextView>(R.id.title_textview)?.text == app.getString(message) }

    @Test
    fun picksAChurchOfTheOrganisationAndGoesOnToTheTerms() {
        val activity = launch()
        // Without a location the rows come as Central, Campinas, Santos, that is churches 340, 341
        // and 342.
        assertEquals(listOf(central, campinas, santos), activity.rows(3).map { it.rowText(R.id.cardIgrejaNome) })
        val search = activity.findViewById<EditText>(R.id.listaIgrejasEditText)
        // Upper-case input still matches Santos, so the filter ignores case.
        search.setText("SANTOS")
        assertEquals(listOf(santos), activity.rows(1).map { it.rowText(R.id.cardIgrejaNome) })
        search.setText("")

        val label = activity.findViewById<View>(R.id.listaIgrejasPorLocalizacaoLabel)
        assertEquals(View.GONE, label.visibility)
        // A point 0.5 km from Campinas puts it first and reveals the location label.
        activity.reportLocation(-22.91, -47.06)
        waitUntil { label.visibility == View.VISIBLE }
        val rows = activity.rows(3)
        assertEquals(listOf(campinas, central, santos), rows.map { it.rowText(R.id.cardIgrejaNome) })
        assertEquals("0.5 km", rows[0].rowText(R.id.cardIgrejaKm))

        // A row tap only opens the confirmation, and confirmChoice confirms it.
        rows[0].performClick()
        activity.confirmChoice()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BemVindoActivity::class.java.name, next.intent.component?.className)
        // With the terms not yet accepted, the choice opens BemVindoActivity for result with
        // request code 974 rather than finishing as in the next test.
        assertEquals(974, next.requestCode)
        assertEquals(341, Prefs.idIgrejaSelecionada)
        assertEquals(campinas, Prefs.infoIgreja?.nome)
        // Assets are kept per church under filesDir/assets/<id>, one file per menu or login image
        // and video.
        val assets = File(activity.filesDir, "assets/341")
        assertEquals(
            setOf("imagemFundoMenu.jpg", "videoFundoMenu.mp4", "iconLogoMarcaMenu.png", "iconLogoMarcaLogin.png"),
            assets.list()!!.toSet()
        )
        assertArrayEquals(served("login341.png"), File(assets, "iconLogoMarcaLogin.png").readBytes())
    }

    @Test
    fun theChurchAlreadyChosenIsRefusedAndAnotherReturnsOkOnceTheTermsAreAcceptedAlsoAfterARecreation() {
        // Church 340 is already chosen and the terms are accepted, so a new choice finishes with
        // RESULT_OK.
        Prefs.idIgrejaSelecionada = 340
        Prefs.aceitouTermos = true
        val controller = Robolectric.buildActivity(ListaIgrejasActivity::class.java, Intent(app, ListaIgrejasActivity::class.java)).setup()
        val rows = controller.get().rows(3)
        // Row 0 is church 340, the one already chosen, so it is refused.
        rows[0].performClick()
        waitForDialog(R.string.text_church_already_selected)

        rows[2].performClick()
        // Waits for the confirmation sheet's view so that recreate happens with the sheet open;
        // confirmChoice on the recreated activity shows that the sheet and its choice survive.
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("confirmarIgrejaBottomSheet")?.view != null }
        val activity = controller.recreate().get()
        activity.confirmChoice()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(342, Prefs.idIgrejaSelecionada)
        // Church 342's login logo has an empty url, which is not fetched.
        assertEquals(listOf("iconLogoMarcaMenu.png"), File(activity.filesDir, "assets/342").list()!!.toList())
    }

    @Test
    fun movesTheSignedInMembersRecordToTheChosenChurch() {
        // The member, record 10, logs in on church 340 before the screen opens in troca mode.
        selectChurch(340)
        val login = login("maria.souza@exemplo.com.br", "fe2024")
        waitUntil { login.isFinishing }
        val activity = launch(troca = true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutAtencaoTrocaIgrejaUsuario).visibility)
        val rows = activity.rows(3)
        assertEquals(
            listOf(View.VISIBLE, View.GONE, View.GONE),
            rows.map { it.findViewById<View>(R.id.cardTrocaIgrejaCheckIsIgrejaUsuario).visibility }
        )

        rows[2].performClick()
        // In troca mode the tap asks yes or no in a dialog instead of the sheet.
        latestDialog().click(R.id.alert_yes_button)
        waitUntil { activity.isFinishing }
        // The server's record and the local Prefs.usuario both move to church 342.
        assertEquals(342, ChurchServer.store.find("usuarios", 10)!!.int("igrejaId"))
        assertEquals(342, Prefs.usuario?.igreja?.id)
    }

    @Test
    fun failuresShowTheirMessages() {
        // The organisation's list fails, then loads on the retry.
        val org = ChurchServer.store.find("organizacoes", 1)!!
        ChurchServer.store.delete("organizacoes", 1)
        val activity = launch()
        waitForDialog(R.string.text_search_churchs_from_org_error)
        // Put back before the dialog's button is pressed, so that its retry finds it.
        ChurchServer.store.insert("organizacoes", org)
        latestDialog().click(R.id.dialog_button)
        val rows = activity.rows(3)

        // The chosen church's data is missing: nothing is stored.
        ChurchServer.store.delete("igrejas", 342)
        rows[2].performClick()
        activity.confirmChoice()
        waitForDialog(R.string.text_church_no_data_found)
        assertEquals(0, Prefs.idIgrejaSelecionada)
        assertFalse(activity.isFinishing)

        // The server refuses the move of a member whose session has expired.
        Prefs.token = "expirado"
        Prefs.usuario = Usuario(id = 10)
        val troca = launch(troca = true)
        troca.rows(2)[1].performClick() // church 342 is gone
        latestDialog().click(R.id.alert_yes_button)
        waitForDialog(R.string.generic_request_error_msg)
        assertFalse(troca.isFinishing)
        assertEquals(340, ChurchServer.store.find("usuarios", 10)!!.int("igrejaId"))
    }
}
