/*
 * Loads the live-broadcast info and the service list for the church currently selected in Prefs,
 * handing each result to the caller's callback through the shared request helper.
 */
package com.jalrevio.cults

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The selected church's services and live broadcast; each callback runs on the main thread, with null on failure. */
@HiltViewModel
class CultosViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) {
        // The church id is read at each call, so a church change applies to the next request.
        viewModelScope.request({ api.getAoVivo(Prefs.idIgrejaSelecionada) }, callback)
    }

    fun getCultos(callback: (List<Culto>?) -> Unit) {
        // Returns the services as the server sends them, with recorrenciaShow still unset.
        viewModelScope.request({ api.getCultos(Prefs.idIgrejaSelecionada) }, callback)
    }
}
