/*
 * Checks the settings screen against the stub server and the values kept in Prefs. Each test seeds
 * Prefs first, with the church info fetched from the server or a signed-in account, and only then
 * calls launch, because the screen reads that state as it starts. Clicks idle the main looper, and
 * started() reads the next intent the screen started, so tests can check what a tap opened.
 */
package com.jalrevio.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jalrevio.account.MARIA
import com.jalrevio.account.accountApi
import com.jalrevio.account.signIn
import com.jalrevio.old.utils.Prefs
import com.jalrevio.settings.ui.feature.R
import com.jalrevio.settings.ui.feature.SettingsActivity
import com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel.SettingsScreen
import com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel.SettingsViewModel
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.welcome.ListaIgrejasActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * launch replaces this field with a new activity, and view, click and started always act on
     * the latest one.
     */
    private lateinit var settings: SettingsActivity

    @Before
    fun setUp() = freshServer()

    private fun launch() {
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun view(id: Int) = settings.findViewById<View>(id)

    private fun click(id: Int) {
        view(id).performClick()
        // Idling runs whatever the click posted before the test checks its effect.
        ShadowLooper.idleMainLooper()
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call returns the next screen
     * started, in order.
     */
    private fun started(): Intent = shadowOf(settings).nextStartedActivity

    /** The church's info as the start-up stores it. */
    private fun churchInfo(id: Int) {
        // The info is fetched from the stub server and stored before launch, because the screen
        // reads it as it starts.
        Prefs.infoIgreja = runBlocking { accountApi().getInfoIgreja360(id) }
    }

    @Test
    fun notificationSwitchesAreKeptInPrefs() {
        // Only events is switched off before launch, so after the two taps live reads false,
        // events true and news stays true.
        Prefs.notificacaoEventos = false
        launch()
        click(R.id.switchLive)
        click(R.id.switchEvents)
        assertEquals(listOf(false, true, true), listOf(Prefs.notificacaoAoVivo, Prefs.notificacaoEventos, Prefs.notificacaoNoticias))
    }

    @Test
    fun termsAndPrivacyOpenTheirPagesInTheBrowser() {
        launch()
        for ((button, url) in listOf(R.id.btnTerms to R.string.conta_configuracoes_url_termos_servico,
                R.id.btnPrivacyPolicy to R.string.conta_configuracoes_url_termos_privacidade)) {
            click(button)
            val page = started()
            // Each button must open its own string resource's address in a view intent, checked
            // one button at a time.
            assertEquals(Pair(Intent.ACTION_VIEW, settings.getString(url)), Pair(page.action, page.dataString))
        }
    }

    @Test
    fun shareOffersTheStoreLinkOfAChurchThatHasOne() {
        churchInfo(341)
        launch()
        // Church 341 has no store link, so the share button is hidden.
        assertFalse(view(R.id.btnShare).isShown)

        churchInfo(340)
        launch()
        click(R.id.btnShare)
        // Share starts a chooser that wraps the share intent as EXTRA_INTENT.
        val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.example/churchapp", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun showsChurchVersionAndDeveloperData() {
        churchInfo(340)
        launch()
        val texts = listOf(R.id.textNameChurch, R.id.textVersionApp).map { settings.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Igreja ChurchApp Central", "Versão 5.2.0"), texts)
        assertFalse(view(R.id.textDeveloperData).isShown)
        click(R.id.btnAboutDeveloper)
        assertTrue(view(R.id.textDeveloperData).isShown)
    }

    @Test
    fun changingChurchIsOfferedWhenTheChurchComesFromAList() {
        launch() // this build has a fixed church
        assertFalse(view(R.id.btnChangeChurch).isShown)

        // Setting the view model's state to APP_LIST makes the screen act as though the church was
        // chosen from a list.
        ViewModelProvider(settings).get(SettingsViewModel::class.java).settingsState.value = SettingsScreen.APP_LIST
        click(R.id.btnChangeChurch)
        val intent = started()
        assertEquals(ListaIgrejasActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(ListaIgrejasActivity.TROCA_IGREJA_INTENT, false))
    }

    @Test
    fun deletingTheAccountAsksFirstThenDeletesItAndLogsOut() {
        launch()
        assertFalse(view(R.id.btnDeleteAccount).isShown) // no one signed in

        signIn()
        launch()
        click(R.id.btnDeleteAccount)
        // Tapping the confirm dialog's coloredButton is what actually deletes the account.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.coloredButton).performClick()
        waitUntil { settings.isFinishing }
        // The elvis chain is null only when all three of token, user and usuario are cleared.
        assertNull(Prefs.token ?: Prefs.user ?: Prefs.usuario)
        // After deletion the server answers a login with the same account with 401.
        val login = runCatching { runBlocking { accountApi().login360(MARIA, "fe2024") } }.exceptionOrNull()
        assertEquals(401, (login as HttpException).code())
    }
}
