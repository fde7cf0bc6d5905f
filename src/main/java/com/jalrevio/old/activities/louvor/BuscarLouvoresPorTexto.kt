/*
 * Searches hymns by text: it first runs the model ordering that matches the chosen OrdemEnum, then
 * keeps the louvoresData entries whose title, author or code holds the text, and hands the result
 * to atualizarListaBusca on the main thread.
 */
package com.jalrevio.old.activities.louvor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun buscarLouvoresPorTexto(
    ordemSelecionada: OrdemEnum,
    louvorModel: LouvorViewModel,
    text: String
) {
    when (ordemSelecionada) {
        OrdemEnum.TITULO -> louvorModel.ordenaTitulo()
        OrdemEnum.AUTOR -> louvorModel.ordenaAutor()
        OrdemEnum.CODIGO -> louvorModel.ordenaCodigo()
    }
    // Matching ignores case, and a null field never matches; e.g. text "ab" keeps a title "Abc"
    // even when its author is null.
    val listaFiltrada = if (text.isNotEmpty()) {
        louvorModel.louvoresData.filter { louvor ->
            (louvor.titulo?.contains(
                text,
                ignoreCase = true
            ) == true || louvor.autor?.contains(
                text,
                ignoreCase = true
            ) == true || louvor.codigo?.contains(text, ignoreCase = true) == true)
        }
    } else {
        // Empty text keeps every entry, as a new list.
        louvorModel.louvoresData.toList()
    }

    withContext(Dispatchers.Main) {
        atualizarListaBusca(louvorModel, listaFiltrada)
    }
}
