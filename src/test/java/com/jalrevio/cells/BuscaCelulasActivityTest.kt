/*
 * Tests of the cell search screen against fresh seed data. Each test opens the screen, waits for
 * its first page of ten cells and types into the SearchView. It then checks that late replies to
 * earlier queries never replace the current results and that paging continues from the right page.
 */
package com.jalrevio.cells

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.activities.celula.CelulasItemRecycler.CelulaRecycler
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuscaCelulasActivityTest {

    private lateinit var lista: RecyclerView
    /**
     * The names in the adapter's items, each of which is a CelulaRecycler.
     */
    private fun nomes() = (lista.adapter as CelulasAdapter).celulas.map { (it as CelulaRecycler).celula.nome!! }

    /** The search screen with its first ten cells. */
    private fun abre(): BuscaCelulasActivity {
        freshChurch()
        val activity = launch<BuscaCelulasActivity>()
        lista = activity.findViewById(R.id.recyclerResultados)
        waitUntil { nomes().size == 10 }
        return activity
    }

    @Test
    fun eachKeystrokeSearchesTenAPageAndANoHitSearchSaysSo() {
        val activity = abre()

        val busca = activity.findViewById<SearchView>(R.id.busca)
        // Typed quickly: the replies for "v", "vi" and "vil" come stale and the search starts over.
        listOf("v", "vi", "vil", "vila").forEach { busca.setQuery(it, false) }
        waitUntil { nomes().size == 10 && nomes().all { it.startsWith("Célula Vila") } }
        // Scrolling to the last of the ten rows loads the next page; a total of twelve shows the
        // second page brought the last two.
        lista.scrollToPosition(9)
        waitUntil { nomes().size == 12 }

        busca.setQuery("xyz", false)
        // A query with no hits shows msgFail and leaves the list empty.
        waitUntil { activity.tela.shown(R.id.msgFail) }
        assertEquals("Não encontramos células.", activity.tela.text(R.id.msgFail))
        assertEquals(0, lista.adapter!!.itemCount)
    }

    @Test
    fun typingWhileARestartedSearchRunsKeepsItsRowsAndPagesOn() {
        val activity = abre()
        var cleared = 0
        var typed = false
        var shown = false
        // Set if rows for the typed query were shown and later cleared, which the test forbids.
        var shownThenCleared = false
        val busca = activity.findViewById<SearchView>(R.id.busca)
        lista.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Counts every full data change, whether it clears the list or fills it.
                cleared++
                // The reply for "v" comes stale: the list is cleared once more and "vi" is searched
                // again. Posted, the typing runs once that search has started and before it returns.
                if (cleared == 3) lista.post { busca.setQuery("vila", false); typed = true }
                if (typed && nomes().isNotEmpty()) shown = true
                if (shown && nomes().isEmpty()) shownThenCleared = true
            }
        })

        listOf("v", "vi").forEach { busca.setQuery(it, false) }
        waitUntil { nomes().size == 10 && nomes().all { it.startsWith("Célula Vila") } }
        // Waits half a second of wall time for any late reply to arrive before the check.
        val settled = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > settled }
        // One search runs at a time: the rows for "vila" stay, and the next page is the second.
        assertFalse(shownThenCleared)
        lista.scrollToPosition(9)
        waitUntil { nomes().size == 12 }
    }
}
