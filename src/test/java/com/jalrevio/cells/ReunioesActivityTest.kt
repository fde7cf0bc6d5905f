/*
 * Tests a cell's meeting history for a leader and for a member, and the single meeting screen. The
 * leader's test keeps the controller so it can pause and resume the activity. It then checks that
 * returning reloads the list without duplicating tags or the swipe handler. The member's test
 * opens meeting 1, a study with an attachment, and meeting 2, a free theme.
 */
package com.jalrevio.cells

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.utils.PdfViewerActivity
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReunioesActivityTest {

    @Before
    fun server() = freshChurch()

    @Test
    fun theHistoryOpensMeetingsAndGivesTheLeaderReportAndSwipeToEdit() {
        signIn(LIDER)
        val controller = Robolectric.buildActivity(ReunioesActivity::class.java,
            Intent(app, ReunioesActivity::class.java).putExtra("celula", celula(1))).setup()
        val activity = controller.get()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerReunioes)
        // Waiting for a holder at position 1 means rows are laid out, not just that an adapter
        // exists.
        waitUntil { lista.findViewHolderForAdapterPosition(1) != null }
        // Latest first: planned, waiting for its report, not held, free theme, study.
        assertEquals(listOf("-", "-", "-", "tema livre", "O Fruto do Espírito"), lista.rows(R.id.data))
        assertEquals("06/03/2024 | 19:30 até 21:00", lista.row(4).text(R.id.horario))
        // A meeting that was not held opens nothing when tapped. The free-theme row passes its
        // meeting id, 2.
        lista.row(2).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        lista.row(3).performClick()
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra("idReuniao", 0))
        activity.tela.findViewById<View>(R.id.btnReportarReuniao).click()
        assertEquals(ReportarReuniaoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Coming back reloads the list, with one set of tags and one swipe handler.
        controller.pause().resume()
        waitUntil { lista.findViewHolderForAdapterPosition(1) != null }
        // Two tags after resume shows the tags were replaced, not appended a second time.
        assertEquals(2, activity.findViewById<ViewGroup>(R.id.layoutTags).childCount)
        // An ItemTouchHelper attaches itself as an item decoration, so a single decoration means a
        // single swipe handler.
        assertEquals(1, lista.itemDecorationCount)
        // The callback is a private field, read by reflection so the swipe can be fired without
        // touch events.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(lista.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(lista.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Swiping row 1 left opens the report editor with meeting 4 as the report to edit.
        assertEquals(4, (shadowOf(activity).nextStartedActivity.getSerializableExtra("reportarReuniao") as ReuniaoCelula).id)
    }

    @Test
    fun aMemberSeesMeetingsWithTheirStudyAndAttachmentsOrFreeTheme() {
        signIn(MEMBRO)
        val reunioes = launch<ReunioesActivity>("celula" to celula(1))
        waitUntil { reunioes.findViewById<RecyclerView>(R.id.recyclerReunioes).adapter != null }
        // Members never get the report button.
        assertFalse(reunioes.tela.shown(R.id.btnReportarReuniao))

        val estudo = launch<ReuniaoActivity>("idCelula" to 1, "idReuniao" to 1)
        waitUntil { estudo.tela.text(R.id.titulo).isNotEmpty() }
        assertEquals(listOf("06/03/2024", "19:30 até 21:00", "O Fruto do Espírito"), listOf(R.id.data, R.id.horario, R.id.titulo).map { estudo.tela.text(it) })
        assertEquals("Discipulado", estudo.findViewById<ViewGroup>(R.id.layoutTags).getChildAt(0).text(R.id.textTag))
        // Only the first 20 characters of the description are compared.
        assertEquals("Leia Gálatas 5:22-23", estudo.tela.text(R.id.descricao).take(20))
        estudo.findViewById<RecyclerView>(R.id.recyclerAnexos).row(0).performClick()
        val pdf = shadowOf(estudo).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component?.className)
        // The attachment's relative path is joined to the server domain string.
        assertEquals(app.getString(R.string.server_domain_url) + "files/estudo-fruto.pdf", pdf.getStringExtra(PdfViewerActivity.URL_ARG))

        val tema = launch<ReuniaoActivity>("idCelula" to 1, "idReuniao" to 2).tela
        waitUntil { tema.text(R.id.titulo).isNotEmpty() }
        // For a free theme, the title becomes "Tema livre" and the description holds the subject.
        assertEquals("Tema livre" to "Oração pela cidade", tema.text(R.id.titulo) to tema.text(R.id.descricao).trim())
    }
}
