/*
 * Loads the church's songs and themes into plain lists and exposes the songs on screen through
 * louvores. Sorting uses one Portuguese collator. ordenaNoFiltro returns a sorted copy, while the
 * ordena functions reorder louvoresData itself without posting it. The two top-level functions are
 * how search and filter results reach the screen.
 */
package com.jalrevio.old.activities.louvor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.api.API
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.Collator
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The church's songs and their themes, the songs on screen and the theme filter's choices. */
@HiltViewModel
class LouvorViewModel @Inject constructor(private val api: API) : ViewModel() {

    /** Every song of the church; the ordena functions sort it in place. */
    val louvoresData = mutableListOf<Louvor>()
    val temas = mutableListOf<Tema>()
    /**
     * Passed to the filter dialog together with temas.
     */
    val temasFiltrados = mutableListOf<Tema>()

    /** The songs on screen. */
    val louvores = MutableLiveData<List<Louvor>>()

    /**
     * PRIMARY strength ignores case and accents, so "Ágape" and "agape" compare as equal.
     */
    private val collator = Collator.getInstance(Locale("pt", "BR")).apply { strength = Collator.PRIMARY }

    /** Loads the church's songs and themes; calls back on the main thread, false when that failed. */
    fun carregaLouvores(idIgreja: Int, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val carregou = try {
                val louvores = api.getLouvores(idIgreja)
                val temas = api.getTemasLouvores(idIgreja)
                // Both lists are filled only after both calls have succeeded, so a failure adds
                // nothing.
                louvoresData.addAll(louvores)
                this@LouvorViewModel.temas.addAll(temas)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            callback(carregou)
        }
    }

    /**
     * Sorts in place without updating louvores, so the screen changes only when a list is posted.
     */
    fun ordenaTitulo() = louvoresData.sortWith(ordem(OrdemEnum.TITULO))

    fun ordenaAutor() = louvoresData.sortWith(ordem(OrdemEnum.AUTOR))

    fun ordenaCodigo() = louvoresData.sortWith(ordem(OrdemEnum.CODIGO))

    fun ordenaNoFiltro(ordem: OrdemEnum, lista: List<Louvor>): List<Louvor> = lista.sortedWith(ordem(ordem))

    /** Alphabetical in Portuguese, ignoring case and accents; a missing field sorts first. */
    private fun ordem(ordem: OrdemEnum): Comparator<Louvor> = compareBy(collator) { louvor: Louvor ->
        when (ordem) {
            OrdemEnum.TITULO -> louvor.titulo
            OrdemEnum.AUTOR -> louvor.autor
            OrdemEnum.CODIGO -> louvor.codigo
        }.orEmpty()
    }
}

/** Shows the songs a text search found. */
fun atualizarListaBusca(louvorModel: LouvorViewModel, lista: List<Louvor>) {
    // Sets the value directly, so this must be called on the main thread, as must
    // atualizarListaFiltrada.
    louvorModel.louvores.value = lista
}

/** Shows the songs the theme filter kept. */
fun atualizarListaFiltrada(louvorModel: LouvorViewModel, lista: List<Louvor>) {
    louvorModel.louvores.value = lista
}
