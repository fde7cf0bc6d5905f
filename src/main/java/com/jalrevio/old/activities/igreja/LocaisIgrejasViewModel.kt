/*
 * Fetches the selected church's places through the shared request helper.
 */
package com.jalrevio.old.activities.igreja

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** A place where the church meets, as the home menu's MARANATA_IGREJAS module lists it. */
data class LocalIgreja(
    val nome: String?,
    val endereco: String?
)

/** The selected church's places; the callback runs on the main thread, with null on failure. */
@HiltViewModel
class LocaisIgrejasViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getLocais(callback: (List<LocalIgreja>?) -> Unit) {
        // Prefs.idIgrejaSelecionada is read inside the request, so each load uses the church
        // selected at that moment.
        viewModelScope.request({ api.getLocaisIgrejas(Prefs.idIgrejaSelecionada) }, callback)
    }
}
