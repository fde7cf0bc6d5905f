/*
 * Builds the hymn list for the selected themes. A checked theme adds the songs of its main
 * category, narrowed to its subcategories when it has any, and an unchecked theme with
 * subcategories adds those as well. A song already in the list is never added again. The collected
 * list is ordered with ordenaNoFiltro, or the whole louvoresData is ordered when no theme
 * contributed, and the result goes to atualizarListaFiltrada on the main thread.
 */
package com.jalrevio.old.activities.louvor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun filtrarLouvores(
    filtroTema: List<Tema>,
    louvorModel: LouvorViewModel,
    ordem: OrdemEnum
) {
    var louvoresFiltrados: MutableList<Louvor> = mutableListOf()
    // Set once any theme adds a filter, so the full list is shown when none did, rather than an
    // empty result.
    var temfiltro = false
    if (filtroTema.isNotEmpty()) {
        filtroTema.forEach { tema ->
            if (tema.isChecked) {
                temfiltro = true
                val subcategorias = tema.subcategorias

                if (!subcategorias.isNullOrEmpty()) {
                    subcategorias.forEach {
                        // The contains check skips songs already collected by an earlier theme or
                        // pass, because it reads the list as it stood before this addAll.
                        louvoresFiltrados.addAll(louvorModel.louvoresData.filter { louvor ->
                            louvor.grupo == tema.categoriaPrincipal && subcategorias.contains(louvor.tema) && !louvoresFiltrados.contains(louvor)
                        })
                    }
                } else {
                    louvoresFiltrados.addAll(louvorModel.louvoresData.filter { louvor ->
                        louvor.grupo == tema.categoriaPrincipal && !louvoresFiltrados.contains(louvor)
                    })
                }
            } else {
                val subcategorias = tema.subcategorias

                // Unchecked themes still filter by their selected subcategories, within their group
                if (!subcategorias.isNullOrEmpty()) {
                    temfiltro = true
                    subcategorias.forEach {
                        louvoresFiltrados.addAll(louvorModel.louvoresData.filter { louvor ->
                            louvor.grupo == tema.categoriaPrincipal && subcategorias.contains(louvor.tema) && !louvoresFiltrados.contains(louvor)
                        })
                    }
                }
            }
        }
        if (temfiltro) {
            louvoresFiltrados = louvorModel.ordenaNoFiltro(ordem, louvoresFiltrados).toMutableList()
        } else {
            louvoresFiltrados =
                louvorModel.ordenaNoFiltro(ordem, louvorModel.louvoresData).toMutableList()

        }
    } else {
        louvoresFiltrados = louvorModel.ordenaNoFiltro(ordem, louvorModel.louvoresData).toMutableList()
    }


    withContext(Dispatchers.Main) {
        atualizarListaFiltrada(louvorModel, louvoresFiltrados)
    }
}
