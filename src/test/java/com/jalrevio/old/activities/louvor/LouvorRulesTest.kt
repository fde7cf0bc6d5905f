/*
 * Exercises LouvorViewModel's search, sorting and theme filter on songs put straight into
 * louvoresData, with no server load. Each helper launches a suspend action in the view model's
 * scope and then drains the main looper, so both the coroutine and the LiveData update finish.
 * Only then does it read the shown titles from louvores.
 */
package com.jalrevio.old.activities.louvor

import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.churchApi
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules of the songs list's search, order and theme filter. */
@RunWith(RobolectricTestRunner::class)
class LouvorRulesTest {
    private val viewModel = LouvorViewModel(churchApi())

    /**
     * Appends a song whose id is its position in louvoresData; every field not passed stays null.
     */
    private fun louvor(titulo: String?, autor: String? = null, codigo: String? = null, grupo: String? = null, tema: String? = null) =
        Louvor(viewModel.louvoresData.size, codigo, titulo, autor, grupo, tema, null, null, null, null, null, null, null)
            .also { viewModel.louvoresData.add(it) }

    private fun mostrados(acao: suspend () -> Unit): List<String?> {
        viewModel.viewModelScope.launch { acao() }
        // Idling the main looper runs the launched coroutine to its end before louvores is read.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.louvores.value!!.map { it.titulo }
    }

    private fun busca(texto: String, ordem: OrdemEnum = OrdemEnum.TITULO) = mostrados { buscarLouvoresPorTexto(ordem, viewModel, texto) }
    private fun filtra(vararg temas: Tema) = mostrados { filtrarLouvores(temas.toList(), viewModel, OrdemEnum.TITULO) }

    @Test
    fun searchIgnoresCaseOnTitleAuthorOrCodeAndOrdersTheResult() {
        louvor("Zelo", autor = "Adão Água", codigo = "Z1")
        louvor("Água Viva")
        louvor("Brilho", autor = "Ana", codigo = "X-ÁG")
        louvor("Paz", autor = "Carla")
        // ÁG matches Água Viva's title, Zelo's author and Brilho's code regardless of case, but
        // nothing in Paz; the three matches are ordered by title.
        assertEquals(listOf("Água Viva", "Brilho", "Zelo"), busca("ÁG"))
        // By author, Água Viva leads because it has no author, then Adão comes before Ana.
        assertEquals(listOf("Água Viva", "Zelo", "Brilho"), busca("ág", OrdemEnum.AUTOR))
        // An empty search shows every song, ordered by title.
        assertEquals(listOf("Água Viva", "Brilho", "Paz", "Zelo"), busca(""))
    }

    @Test
    fun ordersFollowThePortugueseAlphabetAndAMissingFieldComesFirst() {
        louvor("Zelo", autor = "Édson", codigo = "10")
        louvor("ângelus", autor = null, codigo = "02")
        louvor("Água", autor = "beto", codigo = "01")
        louvor(null, autor = "Abel", codigo = "03")
        viewModel.ordenaTitulo()
        // ordenaTitulo sorts louvoresData in place: the null title comes first, then Água before
        // ângelus with accent and case set aside, and Zelo last.
        assertEquals(listOf(null, "Água", "ângelus", "Zelo"), viewModel.louvoresData.map { it.titulo })
        viewModel.ordenaAutor()
        // beto comes between Abel and Édson, so neither lower case nor an accent pushes a name out
        // of alphabetical place.
        assertEquals(listOf(null, "Abel", "beto", "Édson"), viewModel.louvoresData.map { it.autor })
        // ordenaNoFiltro returns a new list ordered by code and leaves louvoresData in author
        // order, which the next assertion confirms through its first title.
        assertEquals(listOf("01", "02", "03", "10"), viewModel.ordenaNoFiltro(OrdemEnum.CODIGO, viewModel.louvoresData).map { it.codigo })
        assertEquals("ângelus", viewModel.louvoresData[0].titulo)
    }

    @Test
    fun filterKeepsTheChosenGroupsAndTheThemesChosenWithinTheirGroup() {
        louvor("A", grupo = "Adoração", tema = "Gratidão")
        louvor("B", grupo = "Adoração", tema = "Entrega")
        louvor("C", grupo = "Celebração", tema = "Gratidão")
        louvor("D", grupo = "Natal", tema = "Nascimento")
        val adoracao = Tema("Adoração", mutableListOf(), true)
        // A checked group with no themes chosen keeps all of its songs.
        assertEquals(listOf("A", "B"), filtra(adoracao))
        adoracao.subcategorias.add("Gratidão")
        // Choosing Gratidão inside Adoração keeps only A, not C, which has that theme under
        // another group.
        assertEquals(listOf("A"), filtra(adoracao))
        adoracao.isChecked = false
        // Unchecking the group while one of its themes is still chosen keeps filtering by that
        // theme.
        assertEquals(listOf("A"), filtra(adoracao))
        // Groups add up: Natal brings in D, while Adoração still gives only A.
        assertEquals(listOf("A", "D"), filtra(Tema("Natal", mutableListOf(), true), adoracao))
        adoracao.subcategorias.clear()
        // An unchecked group with no themes filters nothing, just like an empty theme list.
        assertEquals(listOf("A", "B", "C", "D"), filtra(adoracao))
        assertEquals(listOf("A", "B", "C", "D"), filtra())
    }
}
