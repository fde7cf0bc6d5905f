/*
 * Shows a searchable list of churches for one app slug, lets the user pick one, and closes once
 * the chosen church is applied. onCreate wires up the RecyclerView, observers for the view model's
 * list and loading state, a collector for one-shot events, and the search field, while the view
 * model does the fetching. A second path uses location: with permission granted, the last known
 * location and periodic updates ask for churches by location; updates are registered in onResume
 * and removed in onPause. A pick goes from item click to an optional yes/no dialog, then
 * ConfirmarIgrejaBottomSheet, bottomSheetClickListener and viewModel.rotinaDadosIgreja, whose
 * success event either opens BemVindoActivity for the terms or finishes with RESULT_OK.
 */
package com.jalrevio.welcome

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.old.activities.conta.ConfirmarIgrejaBottomSheet
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.common.displayAlertDialog
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.displayYesOrNoDialogHorizontalVersionTwo
import com.jalrevio.welcome.databinding.ActivityListChurchesAppSingleBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Implements the item-click interfaces of both list adapters and the bottom sheet's confirmation
 * listener, so each of those calls back into this activity.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ListChurchesAppSingleActivity : Hilt_ListChurchesAppSingleActivity(),
    ListaIgrejasAdapter.ChurchAdapterInterface,
    TrocaIgrejaUsuarioAdapter.ChangeChurchAdapterInterface,
    ConfirmarIgrejaBottomSheet.BottomSheetListenerInterface {
    private lateinit var binding: ActivityListChurchesAppSingleBinding
    /**
     * Obtained through viewModels(), so the list, loading state and event flow outlive
     * configuration changes of this activity.
     */
    private val viewModel: ListaIgrejasViewModel by viewModels()
    /**
     * Holds the progress dialog that is currently shown so loadingDialogObserver can dismiss it;
     * null until loading first turns true.
     */
    private var loadingDialog : AlertDialog? = null

    private lateinit var locationManager: LocationManager
    /**
     * Created lazily by initializeFusedLocationCliente; onPause touches it only when
     * locationUpdates is non-null, which implies it was created.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Captured in onCreate, before bottomSheetClickListener may call cleanUserAfterChurchChange,
     * and handed to rotinaDadosIgreja as oldEmail.
     */
    private var oldEmail : String? = null

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListChurchesAppSingleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Used only to check whether the GPS provider is enabled; positions themselves come from
        // the fused client.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val user: Usuario360? = Prefs.user
        oldEmail = user?.email

        binding.listaIgrejasRecyclerview.apply {
            layoutManager = LinearLayoutManager(this@ListChurchesAppSingleActivity)
            setHasFixedSize(true)
            // The adapter starts as ListaIgrejasAdapter, with this activity as its click listener.
            adapter = ListaIgrejasAdapter( this@ListChurchesAppSingleActivity)
        }

        // The change-church warning shows only when the launching intent sets TROCA_IGREJA_INTENT
        // to true; a missing extra counts as false.
        binding.layoutAtencaoTrocaIgrejaUsuario.visibility = if (intent.getBooleanExtra(TROCA_IGREJA_INTENT,false)) View.VISIBLE else View.GONE

        val app = resources.getString(R.string.singleAppSlug)
        // Initial fetch by app slug; results arrive through igrejasList and the trigger events
        // below.
        viewModel.getChurches(app)

        // Each new list goes to whichever adapter is attached, and the scroll to the top runs in
        // submitList's commit callback, after the diff is applied, so a filtered or
        // location-sorted result is shown from its first item.
        viewModel.igrejasList.observe(this) {
            // Precisamos checar o viewtype que estamos utilizando atualmente
            when(binding.listaIgrejasRecyclerview.adapter){
                is ListaIgrejasAdapter -> {
                    val adapter: ListaIgrejasAdapter = binding.listaIgrejasRecyclerview.adapter as ListaIgrejasAdapter
                    adapter.submitList(it) {
                        binding.listaIgrejasRecyclerview.scrollToPosition(0)
                    }
                }
                is TrocaIgrejaUsuarioAdapter -> {
                    val adapter: TrocaIgrejaUsuarioAdapter = binding.listaIgrejasRecyclerview.adapter as TrocaIgrejaUsuarioAdapter
                    adapter.submitList(it) {
                        binding.listaIgrejasRecyclerview.scrollToPosition(0)
                    }
                }
            }

        }

        viewModel.loading.observe(this){   //Esse observer atualiza e aparece o círculo de loading
            this.loadingDialogObserver(it)
        }

        // launchWhenStarted suspends the collector while the activity is below STARTED, so dialogs
        // and finish() are triggered only while the screen is visible.
        lifecycleScope.launchWhenStarted {
            viewModel.triggers.collect {
                when(it) {
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnGetIgrejasSucess -> updateListaState()
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnGetIgrejasByLocationSucess -> updateListaState()
                    is ListaIgrejasViewModel.ListaIgrejaEvents.IgrejaAtualzidaComSucesso -> onIgrejaAtualizadaComSucesso()
                    is ListaIgrejasViewModel.ListaIgrejaEvents.RequestListaIgrejasError -> {
                        // The callback passed to the dialog repeats the same slug fetch as
                        // onCreate.
                        displayErrorDialog(getString(R.string.no_church_data_found_error)){
                            val app = resources.getString(R.string.singleAppSlug)
                            viewModel.getChurches(app)
                        }


                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.RequestIgrejaDataError -> {
                        displayErrorDialog(getString(R.string.text_church_no_data_found))
                    }
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnTrocaIgrejaUsuarioSucess -> finish()
                    is ListaIgrejasViewModel.ListaIgrejaEvents.OnTrocaIgrejaUsuarioErro -> {
                        val msg = getString(R.string.generic_request_error_msg)
                        this@ListChurchesAppSingleActivity.displayAlertDialog(msg)
                    }
                }
            }
        }

        // Only afterTextChanged acts: every edit, clearing the field included, sends the whole
        // current text to the view model's query.
        binding.listaIgrejasEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(query: Editable?) {
                Log.i("teste", "onCreate: $query")
                viewModel.onQueryTextChanged(query.toString())
            }

        })
        // Decides on first display whether the location card is shown; onResume hides it later
        // once permission and GPS are both in place.
        checkLocationPermission()
    }

    /**
     * Walks the current list until the first church whose distanciaKmCalculada is set, or to the
     * end; a null or empty list skips the walk.
     */
    internal fun updateListaState() {
        viewModel.igrejasList.value?.apply {
            if(this.isNotEmpty()){
                val checkLista = this.iterator()

                while(checkLista.hasNext()){
                    // Procura a primeira igreja com distância calculada
                    if(checkLista.next().distanciaKmCalculada != null){
                        break
                    }
                }
            }
        }
    }

    /**
     * Re-registers location updates each time the screen returns and hides the location card when
     * GPS and permission are both present, for example after coming back from the location
     * settings screen.
     */
    override fun onResume() {
        super.onResume()
        initLocationRequestServices()
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && appHasLocationPermission()){
            binding.listaIgrejasLocalizacaoHolder.visibility = View.GONE
        }
    }

    /**
     * Shows the location card and arms its click handler unless permission is already granted and
     * GPS is on.
     */
    private fun checkLocationPermission() {
        val permissao = appHasLocationPermission()

        if(permissao && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //GPS já ativado e permissão concedida
            return
        }

        binding.listaIgrejasLocalizacaoHolder.visibility = View.VISIBLE
        // requestPermissions is asynchronous, so the check right after it sees the state from
        // before the dialog: settings open here only if permission was already granted and GPS is
        // off, and a fresh grant is handled in onRequestPermissionsResult.
        binding.listaIgrejasLocalizacaoCard.setOnClickListener {
            requestPermission()
            if(appHasLocationPermission() && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }


    }

    /**
     * Returns true when at least one of the two permissions is granted, for example fine denied
     * with coarse granted.
     */
    private fun appHasLocationPermission(): Boolean {
        val fineLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)

        return fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Proceeds only for LOCATION_REQUEST_CODE when both permissions were in the request and at
        // least one was granted, e.g. coarse granted with fine denied.
        if(requestCode == LOCATION_REQUEST_CODE
            && permissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)
                && permissions.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                && grantResults.contains(PackageManager.PERMISSION_GRANTED)){
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                // GPS desativado: abre as configurações de localização
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            binding.listaIgrejasLocalizacaoHolder.visibility = View.GONE
            //Ativar o pedido da localização
            initLocationRequestServices()
        }
    }

    /**
     * Asks for both permissions in one request tagged with LOCATION_REQUEST_CODE, which
     * onRequestPermissionsResult matches.
     */
    private fun requestPermission() {
        val permissionsToRequest = arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
        ActivityCompat.requestPermissions(
            this,
            permissionsToRequest, LOCATION_REQUEST_CODE
        )
    }

    /**
     * Guarded so repeated onResume calls keep one client, the same one that onPause later uses to
     * remove updates.
     */
    private fun initializeFusedLocationCliente(){
        if(!::fusedLocationClient.isInitialized)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * Wrapper over displayAlertDialog whose callback defaults to doing nothing, so callers without
     * a retry can omit it.
     */
    fun displayErrorDialog(msg: String, callBack: () -> Unit={}) {
        this@ListChurchesAppSingleActivity.displayAlertDialog(msg, callback = callBack)
    }

    /**
     * Driven by viewModel.loading: true replaces any open dialog with a new one, false closes the
     * current one.
     */
    private fun loadingDialogObserver(loading: Boolean) {
        if (loading) {
            // Not cancelable, so the user cannot close it while a request is running; it goes away
            // only when loading turns false. An earlier one goes first.
            loadingDialog?.dismiss()
            loadingDialog = indeterminateProgressDialog(R.string.aguarde) {
                setCancelable(false)
            }
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Only a RESULT_OK from the BemVindoActivity launch is passed on: this activity then reports
     * RESULT_OK to its own caller and closes, and any other result leaves it open.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * Aqui ficaram as activities que chamarão e quando dar sucesso a tela atual deve dar um finish
         *
         */
        if (resultCode == RESULT_OK && requestCode == BEMVINDO_REQUEST_CODE) {
            setResult(RESULT_OK)
            finish()
        }

    }


    /**
     * Runs on the update-success event: if Prefs.aceitouTermos is false the terms screen opens for
     * a result and onActivityResult finishes later; otherwise RESULT_OK is returned at once.
     */
    internal fun onIgrejaAtualizadaComSucesso() {
        if (!Prefs.aceitouTermos) {
            // Starts BemVindoActivity with no extras under BEMVINDO_REQUEST_CODE.
            AnkoInternals.internalStartActivityForResult(this, BemVindoActivity::class.java, BEMVINDO_REQUEST_CODE, arrayOf())
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The callback currently registered with fusedLocationClient, or null when none is; set in
     * initLocationRequestServices and cleared in onPause.
     */
    private var locationUpdates: LocationCallback? = null

    override fun onPause() {
        super.onPause()
        // locationUpdates is set only after initLocationRequestServices has created
        // fusedLocationClient, so this lateinit access happens only once the client exists.
        locationUpdates?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationUpdates = null
    }

    /**
     * Builds the request and the callback from the view model, then, if permitted, fetches once by
     * last known location and starts continuous updates; without permission it only creates the
     * client.
     */
    private fun initLocationRequestServices() {
        initializeFusedLocationCliente()
        val locationRequest: LocationRequest = viewModel.provideLocationRequestSettings()
        val app = resources.getString(com.jalrevio.old.R.string.singleAppSlug)
        val locationCallback: LocationCallback = viewModel.provideLocationCallbackObject(app)

        // Either fine or coarse location is enough.
        if(appHasLocationPermission()){
            // lastLocation can yield null, for example with no recent fix; then no location fetch
            // is made here and only the registered callback can supply positions.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    if(location != null){
                        val app = resources.getString(com.jalrevio.old.R.string.singleAppSlug)
                        viewModel.getChurchesByLocation(app, location)
                    }
                }
            // Called on every onResume, so a new request is made each time the screen returns;
            // callbacks are delivered on the main thread. The earlier one is removed first, and
            // onPause removes the last.
            locationUpdates?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationUpdates = locationCallback
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        }


    }

    /**
     * Picking the church already stored in Prefs.idIgrejaSelecionada only shows an error; any
     * other church goes on to the confirmation steps.
     */
    override fun recyclerSelectChurchItemClickListener(cliente: Cliente) {
        if (cliente.id == Prefs.idIgrejaSelecionada) {
            displayErrorDialog(getString(R.string.text_church_already_selected))
        } else {
            if (cliente.id != Prefs.idIgrejaSelecionada){
                val user: Usuario360? = Prefs.user
                // A logged-in, connected user must confirm first, and the user data is cleared
                // once the bottom sheet confirms the church; otherwise the sheet opens directly.
                if(user != null && ValidationUtil.isAppConnect(this)) {
                    displayYesOrNoDialogHorizontalVersionTwo(
                        this@ListChurchesAppSingleActivity,
                        getString(R.string.change_church_title),
                        getString(R.string.change_church_message)) {

                        val confirmarIgrejaBottomSheet = ConfirmarIgrejaBottomSheet()
                        confirmarIgrejaBottomSheet.show(supportFragmentManager,"confirmarIgrejaBottomSheet", cliente)
                    }
                } else {
                    val confirmarIgrejaBottomSheet = ConfirmarIgrejaBottomSheet()
                    confirmarIgrejaBottomSheet.show(supportFragmentManager,"confirmarIgrejaBottomSheet", cliente)
                }
            } else {
                val confirmarIgrejaBottomSheet = ConfirmarIgrejaBottomSheet()
                confirmarIgrejaBottomSheet.show(supportFragmentManager,"confirmarIgrejaBottomSheet", cliente)
            }
        }
    }

    override fun recyclerChangeChurchItemClickListener(cliente: Cliente) {

    }

    /**
     * Acts only when the sheet reports confirmation; a false result leaves preferences and user
     * data unchanged.
     */
    override fun bottomSheetClickListener(confirmado: Boolean, cliente: Cliente) {
        if (confirmado) {
            // Read before rotinaDadosIgreja so the previously selected church is passed as
            // fromIgrejaId.
            val fromIgrejaId = Prefs.idIgrejaSelecionada
            val firebaseMessagingId = getString(R.string.notificacao_prime_key)
            // Same condition as in recyclerSelectChurchItemClickListener, so user data is cleared
            // only in the logged-in, connected case that was asked to confirm.
            if (Prefs.user != null && ValidationUtil.isAppConnect(this)) viewModel.cleanUserAfterChurchChange()

            viewModel.rotinaDadosIgreja(
                context = this@ListChurchesAppSingleActivity,
                cliente = cliente,
                fromIgrejaId = fromIgrejaId,
                participarGrupoNotificacaoPush = firebaseMessagingId,
                targetPackage = buildConfigInfo.applicationId,
                oldEmail = oldEmail
            )
        }

    }
    companion object{
        /**
         * Key of the boolean extra read in onCreate to show the change-church warning.
         */
        const val TROCA_IGREJA_INTENT = "TROCA_IGREJA_INTENT"
        /**
         * Shared by requestPermission and onRequestPermissionsResult to recognise this permission
         * request.
         */
        const val LOCATION_REQUEST_CODE = 300
        /**
         * Identifies the BemVindoActivity launch in onActivityResult.
         */
        private const val BEMVINDO_REQUEST_CODE = 974
    }



}
