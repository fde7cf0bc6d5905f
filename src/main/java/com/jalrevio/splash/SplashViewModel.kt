/*
 * Leaves the splash only once two flags are set. The activity reports the end of the animation and
 * the church-data coroutine reports the end of the request, in either order, and each report calls
 * sendIfOver. Only when both are set is OnUpdateEnd put into an unlimited Channel exposed as
 * triggers. A collector that starts later still receives it.
 */
package com.jalrevio.splash

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.ListaIgrejaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The splash's two steps, the animation (or static image) and the selected church's data, and
 * OnUpdateEnd once both are done.
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    private val application: Application,
    private val repository: ListaIgrejaRepository
) : ViewModel() {

    sealed class SplashViewModelResponse {
        object OnUpdateEnd : SplashViewModelResponse()
    }

    /**
     * UNLIMITED means trySend never fails for lack of room, and the Channel holds the event until
     * it is collected instead of dropping it.
     */
    private val events = Channel<SplashViewModelResponse>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each event to one collector only.
     */
    val triggers = events.receiveAsFlow()

    private var animacaoOver = false
    private var requestOver = false

    fun waitUntilAnimacaoAndRequestOver() {
        animacaoOver = true
        sendIfOver()
    }

    fun setRequestFinish(finished: Boolean) {
        // Passing false clears the flag again.
        requestOver = finished
        sendIfOver()
    }

    /**
     * Stores the church's information and home screen kind and downloads its visual files. Without
     * a connection the stored data stays, and the request still counts as finished.
     */
    fun executaRotinaDadosIgreja(context: Context) = viewModelScope.launch {
        val id = Prefs.idIgrejaSelecionada
        try {
            withContext(Dispatchers.IO) {
                val info = repository.getInfoIgreja(id)
                repository.getIdentidadeVisual(id).identidadeVisual?.let {
                    repository.downloadIgrejaAssetsFiles(it, context.applicationContext, id)
                }
                // Prefs is written only after both requests and the download have succeeded, so a
                // failure partway through leaves the old info and home screen kind.
                Prefs.infoIgreja = info
                Prefs.igrejaTelaInicial = info.telaInicial
            }
        } catch (e: Exception) {
            // Rethrown so the coroutine still ends when viewModelScope is cancelled; every other
            // exception is dropped.
            if (e is CancellationException) throw e
        }
        setRequestFinish(true)
    }

    /** A Connect build with no church has already left for the church list: nothing is sent then. */
    private fun sendIfOver() {
        if (!animacaoOver || !requestOver) return
        if (ValidationUtil.isAppConnect(application) && Prefs.idIgrejaSelecionada == 0) return
        events.trySend(SplashViewModelResponse.OnUpdateEnd)
    }
}
