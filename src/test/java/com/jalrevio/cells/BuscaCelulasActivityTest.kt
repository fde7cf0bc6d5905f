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

    @Test
    fun eachKeystrokeSearchesTenAPageAndANoHitSearchSaysSo() {
        freshChurch()
        val activity = launch<BuscaCelulasActivity>()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerResultados)
        val nomes = { (lista.adapter as CelulasAdapter).celulas.map { (it as CelulaRecycler).celula.nome!! } }
        waitUntil { nomes().size == 10 }

        val busca = activity.findViewById<SearchView>(R.id.busca)
        // Typed quickly: the replies for "v", "vi" and "vil" come stale and the search starts over.
        listOf("v", "vi", "vil", "vila").forEach { busca.setQuery(it, false) }
        waitUntil { nomes().size == 10 && nomes().all { it.startsWith("Célula Vila") } }
        lista.scrollToPosition(9)
        waitUntil { nomes().size == 12 }

        busca.setQuery("xyz", false)
        waitUntil { activity.tela.shown(R.id.msgFail) }
        assertEquals("Não encontramos células.", activity.tela.text(R.id.msgFail))
        assertEquals(0, lista.adapter!!.itemCount)
    }
}
