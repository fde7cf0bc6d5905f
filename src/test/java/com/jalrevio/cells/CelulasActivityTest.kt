/*
 * Drives the cells screen under Robolectric against the stub church server. One test signs in as a
 * member and the other as a user without a cell. Each test reads the list's rows back as plain
 * strings and checks the rows, the taps and the intents those taps start. Each test launches the
 * activity and waits for the list to get an adapter before reading anything.
 */
package com.jalrevio.cells

import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.activities.celula.CelulasItemRecycler.*
import com.jalrevio.old.activities.celula.estudo.lista_de_estudo.ListaDeEstudosActivity
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CelulasActivityTest {

    @Before
    fun server() = freshChurch()

    private fun CelulasActivity.lista() = findViewById<RecyclerView>(R.id.recyclerCelulas)

    /** The rows as text: studies, titles, placeholder and the cells' names. */
    private fun CelulasActivity.itens() = (lista().adapter as CelulasAdapter).celulas.map {
        // Maps each row class to one string so a whole list can be compared with a single
        // assertEquals. The when must cover every row type. A cell with a null name fails the test
        // through !!.
        when (it) {
            is Estudos -> "Estudos"
            is ImagemPlaceHolder -> "Imagem"
            is TituloPlaceHolder -> "Placeholder"
            is Titulo -> it.titulo
            is CelulaRecycler -> it.celula.nome!!
        }
    }

    @Test
    fun aMemberSeesTheirCellsTheStudiesAndTheSearch() {
        signIn(MEMBRO)
        val activity = launch<CelulasActivity>()
        // The adapter is set only when the cells have loaded, so reading rows earlier would find
        // an empty or missing list.
        waitUntil { activity.lista().adapter != null }
        assertEquals(listOf("Estudos", "Participo destas células", "Célula Esperança"), activity.itens())
        assertEquals("BUSCAR CÉLULA", activity.tela.text(R.id.search))

        // Row 0 is the studies row, and its button opens the studies list. The search card passes
        // the member's cell ids, which is just cell 1 for this member.
        activity.lista().row(0).findViewById<android.view.View>(R.id.button).click()
        assertEquals(ListaDeEstudosActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.tela.findViewById<android.view.View>(R.id.cardBusca).click()
        assertEquals(arrayListOf(1), shadowOf(activity).nextStartedActivity.getIntegerArrayListExtra("cellsIdUser"))

        val estudos = launch<ListaDeEstudosActivity>().findViewById<RecyclerView>(R.id.recyclerEstudos)
        waitUntil { estudos.adapter != null }
        assertEquals(listOf("O Fruto do Espírito", "Vida em Comunidade"), estudos.rows(R.id.titulo))
    }

    @Test
    fun anyoneElseSeesThePlaceholderAndTheCellsPageOnScroll() {
        signIn(SEM_CELULA)
        val activity = launch<CelulasActivity>()
        waitUntil { activity.lista().adapter != null }
        val itens = activity.itens()
        // Without a cell, the list opens with four fixed rows before the cells: studies, image,
        // title placeholder and a section title. The first page holds 25 cells, so there are 4 +
        // 25 = 29 rows.
        assertEquals(listOf("Estudos", "Imagem", "Placeholder", "Células disponíveis", "Célula Aclimação"), itens.take(5))
        assertEquals(4 + 25, itens.size)

        // Scrolling to the last row asks for the next page. The list reaching 4 + 30 rows means
        // five more cells arrived.
        activity.lista().scrollToPosition(itens.size - 1)
        waitUntil { activity.itens().size == 4 + 30 }
    }
}
