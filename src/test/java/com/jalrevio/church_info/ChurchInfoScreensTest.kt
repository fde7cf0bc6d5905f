/*
 * Checks the church information screens for church 340 on a fresh stub server. The about screen
 * has an expandable story and contact rows that start dial, email, web and map intents, plus
 * social media and a button to the schedules. The schedules, candle and church places lists are
 * also checked. rows waits for an exact item count, then reads each row's title and description as
 * a pair.
 */
package com.jalrevio.church_info

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jalrevio.old.activities.igreja.LocaisIgrejasActivity
import com.jalrevio.schedules.SchedulesActivity
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.vela.VelaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChurchInfoScreensTest {

    @Before
    fun setUp() {
        freshServer()
        selectChurch(340)
    }

    /**
     * A chooser intent carries the real intent in EXTRA_INTENT, and this unwraps it.
     */
    private fun Intent.inner(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

    /** The titles and descriptions of an information list's rows. */
    private fun RecyclerView.rows(count: Int): List<Pair<String, String>> {
        // Waiting for the exact count keeps reads off an empty adapter; any other count makes the
        // wait time out.
        waitUntil { adapter?.itemCount == count }
        return (0 until count).map { i ->
            row(i).let { it.findViewById<TextView>(R.id.infoTitle).text.toString() to it.findViewById<TextView>(R.id.infoDescription).text.toString() }
        }
    }

    @Test
    fun aboutTheChurchShowsItsStoryAndEachContactDoesItsJob() {
        val screen = launch<SobreIgrejaActivity>()
        val cults = screen.findViewById<View>(R.id.btnCults)
        val historia = screen.findViewById<TextView>(R.id.historia)
        val seeMore = screen.findViewById<TextView>(R.id.seeMore)
        waitUntil { cults.isVisible && seeMore.isVisible }
        assertEquals("Igreja ChurchApp Central", screen.supportActionBar?.title)
        // A single image is enough for the page indicator to be shown.
        assertEquals(1, screen.findViewById<ViewPager>(R.id.viewPager).adapter?.count)
        assertTrue(screen.findViewById<View>(R.id.indicator).isVisible)

        // The story starts capped at ten lines. "Ver mais" lifts the cap to Int.MAX_VALUE and
        // relabels itself, and a second tap restores ten.
        assertEquals(10 to "Ver mais", historia.maxLines to seeMore.text.toString())
        seeMore.performClick()
        assertEquals(Int.MAX_VALUE to "Ver menos", historia.maxLines to seeMore.text.toString())
        seeMore.performClick()
        assertEquals(10, historia.maxLines)

        val contacts = screen.findViewById<RecyclerView>(R.id.recyclerViewInformation)
        contacts.row(0).performClick()
        // The phone row dials the number as written, spaces included.
        screen.started.let { assertEquals(Intent.ACTION_DIAL to "tel:+55 11 3333-4444", it.action to it.dataString) }
        contacts.row(1).performClick()
        // Email goes through a chooser, so the send intent is found inside it.
        screen.started.inner().let {
            assertEquals(Intent.ACTION_SEND to "contato@churchapp.example", it.action to it.getStringArrayExtra(Intent.EXTRA_EMAIL)?.single())
        }
        contacts.row(2).performClick()
        assertEquals("https://churchapp.example", screen.started.dataString)
        contacts.row(3).findViewById<View>(R.id.openMapBnt).performClick()
        // The map button sits inside row 3 and also goes through a chooser, with the coordinates
        // in the query.
        assertEquals("http://maps.google.com/maps?q=loc:-23.5614,-46.6559", screen.started.inner().dataString)

        screen.findViewById<RecyclerView>(R.id.recyclerViewSocialMedia).row(0).performClick()
        screen.started.let { assertEquals(Intent.ACTION_VIEW to "https://instagram.example/churchapp", it.action to it.dataString) }
        cults.performClick()
        assertEquals(SchedulesActivity::class.java.name, screen.started.component?.className)
    }

    @Test
    fun schedulesListTheWeeklyServicesAndTheOneOffOnes() {
        // Weekly services list their abbreviated days joined by commas, while a one-off service
        // shows its full date.
        val rows = launch<SchedulesActivity>().findViewById<RecyclerView>(R.id.recycler).rows(3)
        assertEquals(
            listOf(
                "Culto de Celebração" to "Domingos às 10:00",
                "Culto de Oração" to "Qua., Sex. às 19:30",
                "Culto de Natal" to "24/12/2026 às 20:00"
            ),
            rows
        )
    }

    @Test
    fun candleAndChurchPlacesShowTheirModulesContent() {
        val velas = launch<VelaActivity>().findViewById<RecyclerView>(R.id.recycler).rows(2)
        assertEquals(listOf("Pela paz nas famílias", "Pelos enfermos"), velas.map { it.first })
        val locais = launch<LocaisIgrejasActivity>().findViewById<RecyclerView>(R.id.recycler).rows(3)
        // Only the first place's address is checked; the rest are compared by title.
        assertEquals("Congregação Butantã" to "Av. Vital Brasil, 800 - São Paulo, SP", locais.first())
        assertEquals(listOf("Congregação Vila Mariana", "Sede"), locais.drop(1).map { it.first })
    }
}
