/*
 * Loads a slug's churches from the server, with or without the device's location, keeps the full
 * answer in igrejas and publishes in igrejasList only the ones that match the last search text, so
 * every reload reapplies the search. Every server call goes through request: it raises the loading
 * flag, runs the calls on the IO dispatcher and then, unless cancelled, sends one success or
 * failure event into the triggers channel. Choosing a church writes it to Prefs only after its
 * data has arrived. Changing a member's church replaces the stored member record with the server's
 * answer.
 */
package com.jalrevio.welcome

import android.app.Application
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.old.activities.conta.UsuarioRepository
import com.jalrevio.old.api.API
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The church lists of ListaIgrejasActivity and ListChurchesAppSingleActivity: the churches of the
 * build's slug (the organisation's in a One build, the app's in a Connect build), filtered by the
 * search text; choosing a church; and moving the signed-in member to another church.
 */
@HiltViewModel
class ListaIgrejasViewModel @Inject constructor(
    private val application: Application,
    private val repository: ListaIgrejaRepository,
    private val api: API,
    private val usuarioRepository: UsuarioRepository
) : ViewModel() {

    /**
     * One-shot results sent through triggers; each public loading method ends in one event of its
     * own success and failure pair.
     */
    sealed class ListaIgrejaEvents {
        object OnGetIgrejasSucess : ListaIgrejaEvents()
        object OnGetIgrejasByLocationSucess : ListaIgrejaEvents()
        object IgrejaAtualzidaComSucesso : ListaIgrejaEvents()
        object RequestListaIgrejasError : ListaIgrejaEvents()
        object RequestIgrejaDataError : ListaIgrejaEvents()
        object OnTrocaIgrejaUsuarioSucess : ListaIgrejaEvents()
        object OnTrocaIgrejaUsuarioErro : ListaIgrejaEvents()
    }

    /**
     * The buffer is unlimited, so send never suspends, and events sent while no screen collects
     * wait until one does; receiveAsFlow hands each event to a single collector.
     */
    private val events = Channel<ListaIgrejaEvents>(Channel.UNLIMITED)
    val triggers = events.receiveAsFlow()

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Starts empty, so observers get a list before the first answer arrives.
     */
    private val _igrejasList = MutableLiveData<List<Cliente>>(emptyList())
    /** The churches whose name holds the search text, in the server's order (nearest first with a location). */
    val igrejasList: LiveData<List<Cliente>> = _igrejasList

    /**
     * The full, unfiltered answer of the last load; only onQueryTextChanged narrows it for
     * display.
     */
    private var igrejas: List<Cliente> = emptyList()
    /**
     * Kept trimmed and reused after each load, so the visible list stays filtered.
     */
    private var query = ""
    /**
     * Created on the first provideLocationCallbackObject call and reused for the ViewModel's life.
     */
    private var locationCallback: LocationCallback? = null

    fun getChurches(appSlug: String) = loadChurches(appSlug, null, ListaIgrejaEvents.OnGetIgrejasSucess)

    fun getChurchesByLocation(appSlug: String, location: Location) =
        loadChurches(appSlug, location, ListaIgrejaEvents.OnGetIgrejasByLocationSucess)

    /**
     * Filters the last full list by substring, ignoring case: the query "  vila " becomes "vila"
     * and keeps "Igreja Vila Nova". An empty query keeps every church, since every name contains
     * the empty string. It sets LiveData.value, so it must run on the main thread.
     */
    fun onQueryTextChanged(query: String) {
        this.query = query.trim()
        _igrejasList.value = igrejas.filter { it.nome.contains(this.query, ignoreCase = true) }
    }

    /**
     * Balanced-power priority, with an interval of one minute, which is 60000 ms.
     */
    fun provideLocationRequestSettings(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, TimeUnit.MINUTES.toMillis(1)).build()

    /**
     * The screens ask for it on every resume; handing out one object makes each new request
     * replace the previous one instead of adding another.
     */
    fun provideLocationCallbackObject(appSlug: String): LocationCallback =
        locationCallback ?: object : LocationCallback() {
            // The captured slug is the one from the first call, because later calls get this same
            // object. A result without a last location loads nothing.
            override fun onLocationResult(result: LocationResult) {
                result.lastLocation?.let { getChurchesByLocation(appSlug, it) }
            }
        }.also { locationCallback = it }

    /**
     * Leaves the previous church's push topics (and the old email's), then stores the chosen
     * church, its information and its visual files. The choice is stored only when all of it
     * arrived.
     */
    fun rotinaDadosIgreja(
        context: Context,
        cliente: Cliente,
        fromIgrejaId: Int,
        participarGrupoNotificacaoPush: String,
        targetPackage: String,
        oldEmail: String? = null
    ) = request(ListaIgrejaEvents.IgrejaAtualzidaComSucesso, ListaIgrejaEvents.RequestIgrejaDataError) {
        // Runs first and before any Prefs write, while fromIgrejaId still names the previous
        // church.
        try {
            repository.unsubscribeChurchFromTopics(fromIgrejaId, participarGrupoNotificacaoPush, targetPackage, oldEmail)
        } catch (e: Exception) {
            if (e is CancellationException) throw e // the push server's failure does not stop the choice
        }
        // Any failure from here on ends in RequestIgrejaDataError and leaves Prefs untouched.
        val info = repository.getInfoIgreja(cliente.id)
        // If the answer has no visual identity, nothing is downloaded and the choice is still
        // stored.
        repository.getIdentidadeVisual(cliente.id).identidadeVisual?.let {
            repository.downloadIgrejaAssetsFiles(it, context.applicationContext, cliente.id)
        }
        // The two Prefs writes come last, after every call has returned.
        Prefs.infoIgreja = info
        Prefs.idIgrejaSelecionada = cliente.id
    }

    /** Moves the signed-in member's record to the church on the server and keeps the moved record. */
    fun updateUserAfterChurchChange(cliente: Cliente) =
        request(ListaIgrejaEvents.OnTrocaIgrejaUsuarioSucess, ListaIgrejaEvents.OnTrocaIgrejaUsuarioErro) {
            // If no member is stored, error throws IllegalStateException, and request turns it
            // into OnTrocaIgrejaUsuarioErro without calling the server.
            val usuario = Prefs.usuario?.id ?: error("No member record")
            // The server's answer replaces the stored member record.
            Prefs.usuario = api.trocaIgrejaUsuario("Bearer ${Prefs.token}", usuario, cliente.id)
        }

    /** Logs the user out before the church changes. */
    fun cleanUserAfterChurchChange() = usuarioRepository.removeUsuario()

    /**
     * success tells whether the plain or the location-based load finished; both loads share the
     * same failure event.
     */
    private fun loadChurches(appSlug: String, location: Location?, success: ListaIgrejaEvents) =
        request(success, ListaIgrejaEvents.RequestListaIgrejasError) {
            // The kind of app picks the endpoint; without a location, both coordinates are sent as
            // null.
            val response =
                if (ValidationUtil.isAppConnect(application)) repository.getUniqueApps(appSlug, location?.latitude, location?.longitude)
                else repository.getOrganizations(appSlug, location?.latitude, location?.longitude)
            // A missing list becomes empty, so the screen shows no churches instead of failing.
            igrejas = response.clientes.orEmpty()
            // Switches back to the main thread because onQueryTextChanged sets LiveData.value; it
            // reapplies the current search to the new list.
            withContext(Dispatchers.Main) { onQueryTextChanged(query) }
        }

    /** Runs the calls off the main thread with the loading flag up, then sends success or failure. */
    private fun request(success: ListaIgrejaEvents, failure: ListaIgrejaEvents, calls: suspend () -> Unit) =
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so value can be set directly here.
            _loading.value = true
            val result = try {
                // Only the calls leave the main thread; the flag and the send stay on it.
                withContext(Dispatchers.IO) { calls() }
                success
            } catch (e: Exception) {
                // Rethrown so that clearing the ViewModel cancels the coroutine instead of
                // reporting a failure; every other exception becomes the failure event.
                if (e is CancellationException) throw e
                failure
            }
            _loading.value = false
            // Sent after the flag drops, so a screen reacting to the event already sees loading
            // false.
            events.send(result)
        }
}
