/*
 * Runs the church requests in viewModelScope through request, which turns any failure into a null
 * result delivered on the main thread. A request still running when the view model is cleared is
 * cancelled, and its callback never runs.
 */
package com.jalrevio.old.activities.igreja

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The selected church's information and home menu, and this installation's record on the server. */
@HiltViewModel
class IgrejaViewModel @Inject constructor(private val repository: IgrejaRepository) : ViewModel() {

    /** Calls back on the main thread with the church's information, also kept in Prefs.infoIgreja; null on failure. */
    fun getIgrejaInfo(idIgreja: Int, callback: (IgrejaInfo?) -> Unit) {
        // Prefs.infoIgreja is written only when the call succeeds, so a failure leaves the
        // previous value in place.
        viewModelScope.request({ repository.getIgrejaInfo(idIgreja).also { Prefs.infoIgreja = it } }) { callback(it) }
    }

    /** token: "Bearer <token>" when signed in, else null. Calls back on the main thread; null on failure. */
    fun getMenu(token: String?, idIgreja: Int, callback: (List<ItemMenu>?) -> Unit) {
        viewModelScope.request({ repository.getMenu(token, idIgreja) }) { callback(it) }
    }

    fun registerDeviceInstallation(applicationId: String) {
        // The result is ignored, so a failed registration passes silently.
        viewModelScope.request({ repository.registerDeviceInstallation(applicationId) }) {}
    }
}

/** Runs the request; its result goes to onResult on the scope's thread, null when it failed. */
internal fun <T> CoroutineScope.request(call: suspend () -> T, onResult: (T?) -> Unit) {
    launch {
        val result = try {
            call()
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled scope ends the coroutine instead of calling onResult
            // with null.
            throw e
        } catch (e: Exception) {
            null
        }
        // For a call that returns Unit, success gives Unit and failure gives null, which lets
        // callers test it != null.
        onResult(result)
    }
}
