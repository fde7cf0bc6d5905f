/*
 * Sealed row kinds for one recycler list: two title variants holding text, one wrapping a Celula,
 * and two singletons carrying no data.
 */
package com.jalrevio.old.activities.celula

import com.jalrevio.old.commom_prefs.Celula

sealed class CelulasItemRecycler {
    class Titulo(val titulo: String): CelulasItemRecycler()
    class CelulaRecycler(val celula: Celula): CelulasItemRecycler()
    class TituloPlaceHolder(val titulo: String): CelulasItemRecycler()
    object ImagemPlaceHolder: CelulasItemRecycler()
    object Estudos: CelulasItemRecycler()
}
