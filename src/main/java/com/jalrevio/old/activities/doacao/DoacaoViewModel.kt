/*
 * Asks the shared request helper, started in viewModelScope, for the donation accounts of
 * Prefs.idIgrejaSelecionada.
 */
package com.jalrevio.old.activities.doacao

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The selected church's donation accounts; the callback runs on the main thread, with null on failure. */
@HiltViewModel
class DoacaoViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getContas(callback: (List<DoacaoConta>?) -> Unit) {
        // The church id is read inside the lambda, when the request runs, not when getContas is
        // called.
        viewModelScope.request({ api.getContasDoacao(Prefs.idIgrejaSelecionada) }, callback)
    }
}
