/*
 * Shows a searchable list of churches that either sets the app's selected church or, when started
 * with TROCA_IGREJA_INTENT true, changes the church on the user's account. onCreate picks the
 * adapter for the mode and asks the view model for churches by app slug. It then reacts to the
 * view model's list LiveData, its loading flag and a flow of one-off events that open dialogs, set
 * results or finish. While location permission is held, onResume and a granted permission request
 * read the last location and subscribe to updates so the view model can load churches by distance,
 * and onPause unsubscribes. A pick goes through a confirmation bottom sheet or dialog before the
 * view model updates data, and in selection mode a success may first open BemVindoActivity for the
 * terms.
 */
package com.jalrevio.welcome

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.old.activities.conta.ConfirmarIgrejaBottomSheet
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.common.displayAlertDialog
import com.jalrevio.old.common.initToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.TrocaOrganizacaoConfirmDialog
import com.jalrevio.welcome.databinding.ActivityListaIgrejasBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivityForResult

/**
 * The adapters call back into this activity on item taps, and the bottom sheet reports whether the
 * pick was confirmed.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ListaIgrejasActivity : Hilt_ListaIgrejasActivity(),
    ListaIgrejasAdapter.ChurchAdapterInterface,
    TrocaIgrejaUsuarioAdapter.ChangeChurchAdapterInterface,
    ConfirmarIgrejaBottomSheet.BottomSheetListenerInterface {

    companion object {
        /**
         * Passed to requestPermissions and checked in onRequestPermissionsResult, where results
         * with any other code are ignored.
         */
        const val LOCATION_REQUEST_CODE = 300
        /**
         * Boolean extra key; when it is absent the screen opens in selection mode (false).
         */
        const val TROCA_IGREJA_INTENT = "TROCA_IGREJA_INTENT"
    }

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private lateinit var binding: ActivityListaIgrejasBinding
    private val viewModel: ListaIgrejasViewModel by viewModels()

    /**
     * Created on first use by initializeFusedLocationCliente. onPause touches it only when
     * locationUpdates is non-null, which is set only after the client exists.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Holds the most recent progress dialog, and a false loading value dismisses only this one.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Read once in onCreate; it chooses the adapter and whether the warning banner is shown.
     */
    private var openForTrocaIgrejaUsuario = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListaIgrejasBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar(
            binding.toolbar,
            getString(R.string.text_select_church)
        )

        openForTrocaIgrejaUsuario =
            intent.getBooleanExtra(
                TROCA_IGREJA_INTENT,
                false
            )

        binding.listaIgrejasRecyclerview.apply {
            layoutManager = LinearLayoutManager(this@ListaIgrejasActivity)
            setHasFixedSize(true)
            // The list observer checks the adapter type at runtime, so either adapter gets the
            // same list.
            adapter =
                if (openForTrocaIgrejaUsuario) TrocaIgrejaUsuarioAdapter(this@ListaIgrejasActivity)
                else ListaIgrejasAdapter(this@ListaIgrejasActivity)
        }

        binding.layoutAtencaoTrocaIgrejaUsuario.visibility =
            if (!openForTrocaIgrejaUsuario) View.GONE else View.VISIBLE

        // The slug is read again from resources for the retry and the location lookups rather than
        // kept in a field.
        val slug = resources.getString(R.string.singleAppSlug)
        viewModel.getChurches(
            appSlug = slug
        )

        viewModel.igrejasList.observe(this) { list ->
            val adapter = binding.listaIgrejasRecyclerview.adapter

            if (adapter is ListaIgrejasAdapter)
                // Scrolling to position 0 after the diff is applied keeps a new search or distance
                // order starting at its first item.
                adapter.submitList(list) {
                    binding.listaIgrejasRecyclerview.scrollToPosition(0)
                }
            else if (adapter is TrocaIgrejaUsuarioAdapter) {
                adapter.submitList(list) {
                    binding.listaIgrejasRecyclerview.scrollToPosition(0)
                }
            }
        }

        viewModel.loading.observe(
            this
        ) { loading ->
            loadingDialogObserver(loading)
        }

        // launchWhenStarted suspends collection while the activity is below STARTED, so events are
        // not handled while it is stopped.
        lifecycleScope.launchWhenStarted {
            viewModel.triggers.collect { items ->
                when(items) {
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnGetIgrejasSucess -> {
                        // Both success events only recompute whether the distance label is shown.
                        updateListaState()
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnGetIgrejasByLocationSucess -> {
                        updateListaState()
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.IgrejaAtualzidaComSucesso -> {
                        onIgrejaAtualizadaComSucesso()
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.RequestListaIgrejasError -> {
                        displayErrorDialog(
                            getString(R.string.text_search_churchs_from_org_error)
                        ) {
                            // The dialog's callback retries the full church request with the same
                            // slug.
                            viewModel.getChurches(
                                appSlug = resources.getString(R.string.singleAppSlug)
                            )
                        }
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.RequestIgrejaDataError -> {
                        displayErrorDialog(
                            getString(R.string.text_church_no_data_found)
                        )
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnTrocaIgrejaUsuarioSucess -> {
                        // In change mode a success closes the screen without setting a result.
                        finish()
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnTrocaIgrejaUsuarioErro -> {
                        this@ListaIgrejasActivity.displayAlertDialog(
                            getString(R.string.generic_request_error_msg)
                        )
                    }
                }
            }
        }

        binding.listaIgrejasEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // Ignorar
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Ignorar
            }

            // Each edit, including clearing the field, is forwarded as the whole current text.
            override fun afterTextChanged(query: Editable?) {
                viewModel.onQueryTextChanged(
                    query.toString()
                )
            }
        })

        // The permission check runs only here. If permission is missing, the card is shown and a
        // tap on it asks for permission.
        checkLocationPermission()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because onPause removes the callback. Without permission it only
        // creates the client.
        initLocationRequestServices()
    }

    /**
     * The label is visible when at least one church has a computed distance. For example, [null,
     * 2.5] shows it, while an all-null or not-yet-loaded list hides it.
     */
    private fun updateListaState() {
        binding.listaIgrejasPorLocalizacaoLabel.visibility =
            if (viewModel.igrejasList.value?.any { it.distanciaKmCalculada != null } == true)
                View.VISIBLE
            else
                View.GONE
    }

    private fun checkLocationPermission() {
        // When permission is already held, the holder keeps its layout visibility.
        if (!appHasLocationPermission()) {
            binding.listaIgrejasLocalizacaoHolder.visibility =
                View.VISIBLE

            binding.listaIgrejasLocalizacaoCard.setOnClickListener {
                requestPermission()
            }
        }
    }

    private fun appHasLocationPermission(): Boolean {
        // Either permission is enough, so a user who granted only coarse location passes.
        return ContextCompat.checkSelfPermission(
            this,
            ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        // Both permissions must appear in the request and at least one must be granted. For
        // example, fine denied with coarse granted still hides the card and starts location.
        if (
            requestCode == LOCATION_REQUEST_CODE &&
            permissions.contains(ACCESS_FINE_LOCATION) &&
            permissions.contains(ACCESS_COARSE_LOCATION) &&
            grantResults.contains(PackageManager.PERMISSION_GRANTED)
        ) {
            binding.listaIgrejasLocalizacaoHolder.visibility =
                View.GONE

            initLocationRequestServices()
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult with code 300.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION
            ),
            LOCATION_REQUEST_CODE
        )
    }

    private fun initializeFusedLocationCliente() {
        // The isInitialized guard makes repeated resumes and permission grants reuse one client.
        if (!::fusedLocationClient.isInitialized) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        }
    }

    private fun displayErrorDialog(title: String, callBack: () -> Unit = {}) {
        displayAlertDialog(
            title,
            callback = callBack
        )
    }

    private fun loadingDialogObserver(loading: Boolean) {
        // Each true value builds a new non-cancelable dialog, which only a later false dismisses.
        if (loading) {
            loadingDialog = this.indeterminateProgressDialog(R.string.aguarde) {
                setCancelable(false)
            }
        } else {
            loadingDialog?.dismiss()
        }
    }

    override fun recyclerSelectChurchItemClickListener(cliente: Cliente) {
        // Tapping the church that is already selected shows an error instead of the confirmation
        // sheet.
        if (cliente.id == Prefs.idIgrejaSelecionada) {
            displayErrorDialog(getString(R.string.text_church_already_selected))
        } else {
            ConfirmarIgrejaBottomSheet().show(
                supportFragmentManager,
                "confirmarIgrejaBottomSheet",
                cliente
            )
        }
    }

    private fun inflateConfirmDialog(cliente: Cliente, confirmCallback: () -> Unit) {
        // The trailing lambda given to the dialog is the only path to confirmCallback.
        TrocaOrganizacaoConfirmDialog(
            this,
            cliente.nome
        ) {
            confirmCallback()
        }.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retorno dos termos
        if (resultCode == Activity.RESULT_OK && requestCode == 974) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun onIgrejaAtualizadaComSucesso() {
        // Users who have not accepted the terms go to BemVindoActivity first, and the others close
        // at once with OK.
        if (!Prefs.aceitouTermos) {
            // Ir para Bem Vindo
            startActivityForResult<BemVindoActivity>(974)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The callback currently registered with the client, kept so it can be removed before a new
     * one is registered or on pause.
     */
    private var locationUpdates: LocationCallback? = null

    override fun onPause() {
        super.onPause()
        locationUpdates?.let { fusedLocationClient.removeLocationUpdates(it) }
        // Clearing it stops a later pause from removing a callback twice.
        locationUpdates = null
    }

    private fun initLocationRequestServices() {
        initializeFusedLocationCliente()

        val locationRequest = viewModel.provideLocationRequestSettings()

        val appSlug = resources.getString(com.jalrevio.old.R.string.singleAppSlug)
        // The view model builds the callback from the slug, so updates are handled there rather
        // than here.
        val locationCallback = viewModel.provideLocationCallbackObject(appSlug)

        // Location lookups need fine or coarse location granted.
        if (appHasLocationPermission()) {
            // A null last location, for example when there is no recent fix, is skipped, and
            // updates are still requested below.
            fusedLocationClient
                .lastLocation
                .addOnSuccessListener { location ->
                    if (location != null)
                        viewModel.getChurchesByLocation(
                            appSlug = resources.getString(R.string.singleAppSlug),
                            location = location
                        )
                }

            // Updates are delivered on the main looper so the view model callback runs on the UI
            // thread. The earlier request is removed first, and onPause removes the last.
            locationUpdates?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationUpdates = locationCallback
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    override fun bottomSheetClickListener(
        confirmado: Boolean,
        cliente: Cliente
    ) {
        if (confirmado) {
            // Read before the routine starts, so the routine receives the church that was selected
            // before this pick.
            val oldId = Prefs.idIgrejaSelecionada

            // Inicia rotina de atualizar depois da confirmação
            viewModel.rotinaDadosIgreja(
                this,
                cliente,
                oldId,
                getString(R.string.notificacao_prime_key),
                buildConfigInfo.applicationId
            )
        }
    }

    override fun recyclerChangeChurchItemClickListener(cliente: Cliente) {
        // Verifica se id da igreja selecionada é diferente do id da igreja do usuario
        if (cliente.id != Prefs.usuario?.igreja?.id ?: 0) {
            inflateConfirmDialog(cliente) {
                // Atualiza o cliente do usuario
                viewModel.updateUserAfterChurchChange(cliente)
            }
        }
    }
}
