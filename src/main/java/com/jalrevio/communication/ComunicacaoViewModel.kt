/*
 * Fetches the communication items of one kind for the church selected in Prefs, as a list or one
 * item. tipo.caminho selects the API path, so one view model serves every kind.
 */
package com.jalrevio.communication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The selected church's communications of one kind; each callback runs on the main thread, with null on failure. */
@HiltViewModel
open class ComunicacaoViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getLista(tipo: TipoComunicacao, callback: (List<Comunicado>?) -> Unit) {
        // The church id is read from Prefs inside the lambda, not kept here, so a change of church
        // applies to the next call.
        viewModelScope.request({ api.getComunicados(Prefs.idIgrejaSelecionada, tipo.caminho) }, callback)
    }

    /** One item by its id or slug. */
    fun getItem(tipo: TipoComunicacao, idOuSlug: String, callback: (Comunicado?) -> Unit) {
        viewModelScope.request({ api.getComunicado(Prefs.idIgrejaSelecionada, tipo.caminho, idOuSlug) }, callback)
    }
}
