/*
 * Vela is one element of the list the callback receives. VelaViewModel fetches that list for the
 * church id in Prefs through the shared request helper on viewModelScope.
 */
package com.jalrevio.vela

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** A message of the church's candle module (INPCAPP_VELA). */
data class Vela(
    val titulo: String?,
    val mensagem: String?
)

/** The selected church's candle messages; the callback runs on the main thread, with null on failure. */
@HiltViewModel
class VelaViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getVela(callback: (List<Vela>?) -> Unit) {
        // idIgrejaSelecionada is read each time getVela is called.
        viewModelScope.request({ api.getVela(Prefs.idIgrejaSelecionada) }, callback)
    }
}
