/*
 * Drives IgrejaViewModel against the freshly reset server, with church 340 selected before each
 * test. Answers arrive through callbacks off the test's flow, so each test collects them in a list
 * and uses waitUntil to see that one more has come. The tests cover church info and its copy in
 * Prefs, the menu order for guests and members, and device installation records.
 */
package com.jalrevio.old.activities.igreja

import android.provider.Settings
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.common.registerDeviceInstallation
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.int
import com.jalrevio.stubserver.string
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IgrejaViewModelTest {
    /**
     * Lazy, so the repository is built on first use inside a test, after setUp has reset the
     * server and selected the church.
     */
    private val viewModel by lazy { IgrejaViewModel(churchRepository()) }

    @Before
    fun setUp() {
        freshServer()
        Prefs.idIgrejaSelecionada = 340
    }

    @Test
    fun churchInfoIsKeptInPrefsAndAnUnknownChurchGivesNull() {
        val answers = mutableListOf<IgrejaInfo?>()
        viewModel.getIgrejaInfo(340) { answers.add(it) }
        // Waiting before the second call keeps the answers in call order: index 0 is church 340
        // and index 1 is the unknown 999.
        waitUntil { answers.size == 1 }
        viewModel.getIgrejaInfo(999) { answers.add(it) }
        waitUntil { answers.size == 2 }
        assertEquals("Igreja ChurchApp Central", answers[0]?.nome)
        // The fetched info is also kept in Prefs.infoIgreja, equal to what the callback received.
        assertEquals(answers[0], Prefs.infoIgreja)
        assertNull(answers[1])
    }

    @Test
    fun menuIsOrderedAndMembersAlsoGetTheirItems() {
        val menus = mutableListOf<List<ItemMenu>?>()
        viewModel.getMenu(null, 340) { menus.add(it) }
        waitUntil { menus.size == 1 }
        // A bearer token issued for account 1 makes this the menu request of a signed-in member.
        viewModel.getMenu("Bearer ${ChurchServer.tokens.issue(1).accessToken}", 340) { menus.add(it) }
        waitUntil { menus.size == 2 }
        val open = listOf("INPCAPP_IGREJA", "INPCAPP_CULTO_AO_VIVO", "INPCAPP_NOTICIAS", "INPCAPP_DOACOES", "INPCAPP_RADIO")
        assertEquals(open, menus[0]?.map { it.codigo })
        // The member's menu keeps the open order and adds INPCAPP_CELULA just before
        // INPCAPP_RADIO.
        assertEquals(open.take(4) + "INPCAPP_CELULA" + "INPCAPP_RADIO", menus[1]?.map { it.codigo })
    }

    @Test
    fun deviceInstallationIsRecordedOnceForTheSelectedChurch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The shared helper registers through the view model, and the first record is made for
        // church 340.
        registerDeviceInstallation(viewModel, "com.example.churchapp")
        waitUntil { ChurchServer.store.count("instalacoes") == 1 }
        Prefs.idIgrejaSelecionada = 341
        viewModel.registerDeviceInstallation("com.example.churchapp")
        // Registering again after switching to church 341 gives a record for 341.
        waitUntil { ChurchServer.store.count("instalacoes") { it.int("idIgreja") == 341 } == 1 }
        // single() shows there is still only one installation record in all, so the second
        // registration moved the record to 341 rather than adding one.
        val installation = ChurchServer.store.all("instalacoes").single()
        assertEquals("device-1", installation.string("installationId"))
    }
}
