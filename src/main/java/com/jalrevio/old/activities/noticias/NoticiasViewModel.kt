/*
 * Fixes the communication type to NOTICIAS and forwards to ComunicacaoViewModel's list and item
 * requests.
 */
package com.jalrevio.old.activities.noticias

import com.jalrevio.communication.ComunicacaoViewModel
import com.jalrevio.communication.Comunicado
import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.old.api.API
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The selected church's news; each callback runs on the main thread, with null on failure. */
@HiltViewModel
class NoticiasViewModel @Inject constructor(api: API) : ComunicacaoViewModel(api) {

    /**
     * Has the same callback contract as getNoticia; only the type argument separates news from
     * other communications.
     */
    fun getNoticias(callback: (List<Comunicado>?) -> Unit) = getLista(TipoComunicacao.NOTICIAS, callback)

    /** One news item by its id or slug. */
    fun getNoticia(id: String, callback: (Comunicado?) -> Unit) = getItem(TipoComunicacao.NOTICIAS, id, callback)
}
