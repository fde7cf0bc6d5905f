/*
 * Builds the scrolling home screen. It loads the selected church's info and menu through view
 * models, filters the menu into a grid, and can add a radio player, a donation tile, or a pager of
 * services or events, chosen by boolean resources and the church's plan code. onCreate starts the
 * update check, push topic setup, birthday receiver and token observer, and the observer drives
 * initInfoIgreja, which fetches the info, then the menu, then calls initItensMenu. Shared state
 * lives in Prefs (selected church id, user, token, notification toggles) and in activity flags
 * such as birthdayOpen and setaCima. Grid and donation taps go through the menuItemClicked
 * extension, which maps each menu code to a screen or link.
 */
package com.jalrevio.home.com.jalrevio.main_scroll

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.iid.FirebaseInstanceId
import com.jalrevio.account.ContaActivity
import com.jalrevio.cells.CelulasActivity
import com.jalrevio.church_info.SobreIgrejaActivity
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.communication.devotional.DevocionaisActivity
import com.jalrevio.communication.ebd.EBDListaActivity
import com.jalrevio.communication.news.NewsListActivity
import com.jalrevio.communication.publication.type_selector.TypePublicationActivity
import com.jalrevio.cults.Culto
import com.jalrevio.cults.CultosMainPagerAdapter
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.events.EventoActivity
import com.jalrevio.events.EventosActivity
import com.jalrevio.home.MainNavigationActivity
import com.jalrevio.home.R
import com.jalrevio.home.databinding.ActivityMainScrollBinding
import com.jalrevio.live.AoVivoActivity
import com.jalrevio.live.VideosActivity
import com.jalrevio.ministries.presentation.activities.MinistriesActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.EventoViewModel
import com.jalrevio.old.activities.eventos.EventosMainPagerAdapter
import com.jalrevio.old.activities.igreja.IgrejaViewModel
import com.jalrevio.old.activities.igreja.LocaisIgrejasActivity
import com.jalrevio.old.activities.igreja.PushNotificationViewModel
import com.jalrevio.old.activities.kids.ManageFamilyActivity
import com.jalrevio.old.activities.louvor.LouvoresActivity
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.activities.main.MenuAdapter
import com.jalrevio.old.activities.videos.VideoExternoActivity
import com.jalrevio.old.activities.webview.WebViewActivity
import com.jalrevio.old.activities.webview.WebViewBotActivity
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.common.abrirOutroApp
import com.jalrevio.old.common.checaNotificacaoNova
import com.jalrevio.old.common.doacoesClicked
import com.jalrevio.old.common.getSubscribeTopicName
import com.jalrevio.old.common.localeTitle
import com.jalrevio.old.common.registerDeviceInstallation
import com.jalrevio.old.common.tokenIsLogado
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.SmoothGridLayoutManager
import com.jalrevio.prayer.redesign.OracoesActivity
import com.jalrevio.prayer_plan.PrayerPlanActivity
import com.jalrevio.schedules.SchedulesActivity
import com.jalrevio.settings.ui.feature.SettingsActivity
import com.jalrevio.streaming.PodcastActivity
import com.jalrevio.streaming.RadioActivity
import com.jalrevio.streaming.StreamingService
import com.jalrevio.ui.dialogs.BirthdayDialog
import com.jalrevio.ui.dialogs.LoadingDialog
import com.jalrevio.vela.VelaActivity
import com.jalrevio.welcome.LoginActivity
import com.jalrevio.welcome.showDialogLogin
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Calendar
import javax.inject.Inject
import kotlin.properties.Delegates
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Hilt generates Hilt_MainScrollActivity as the real superclass. onUpdateAvailable implements
 * UpdateResultListener, and the activity passes itself to RequestAppUpdate to receive that
 * callback.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainScrollActivity : UpdateResultListener,
    Hilt_MainScrollActivity() {

    /**
     * Assigned in onCreate before any other use; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainScrollBinding

    /**
     * Hilt injects this during super.onCreate, so it is ready by the time sendPrimePush and the
     * streaming intents read applicationId and org.
     */
    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    /**
     * These view models are scoped to this activity and survive configuration changes. The public
     * ones are also handed to top-level helpers such as registerDeviceInstallation and
     * checaNotificacaoNova.
     */
    val igrejaViewModel: IgrejaViewModel by viewModels()
    private val cultosViewModel: CultosViewModel by viewModels()
    val usuarioViewModel: UsuarioViewModel by viewModels()
    val eventoViewModel: EventoViewModel by viewModels()
    val pushNotificationViewModel: PushNotificationViewModel by viewModels()

    /**
     * The four layout flags are read from boolean resources in onCreate. initTipoMenu checks radio
     * first, then the blurred donation layout, then events, so only one of those three variants
     * applies. mostrarCultos is checked on its own afterwards.
     */
    private var mostrarItensBlurred: Boolean = false
    private var mostrarEventos: Boolean = false
    private var mostrarRadio: Boolean = false
    private var mostrarCultos: Boolean = false

    /**
     * One flag is shared by the broadcast receiver and setBirthDayDialog, so only one birthday
     * dialog is open at a time. Each dialog's close callback resets it to false.
     */
    private var birthdayOpen = false
    /**
     * Defaults to true. When the resource is false, onCreate hides the account and settings
     * buttons.
     */
    private var mostrarLogin: Boolean = true

    /**
     * Created lazily on first use in initDialogLoadingChurch. It is dismissed when church info is
     * missing, or as soon as the info arrives.
     */
    val dialogIgreja: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * True while the scroll arrow is rotated to 180° and points up. rotateSeta is the only writer.
     */
    private var setaCima: Boolean = false
    /**
     * Number of grid rows shown before scrolling is needed. It starts at 3 and drops to 2 when
     * radio or the blurred layout takes space, or in the plan-code branch. initScroll multiplies
     * it by the grid's 3 columns.
     */
    private var linhasNoRecycler = 3

    /**
     * Both fields stay null until the streaming service binds in initRadio. Until then
     * checkStatusRadio sees no player and shows the play button.
     */
    private var serviceBinder: StreamingService.VideoServiceBinder? = null
    private var exoPlayer: ExoPlayer? = null
    /**
     * Delegates.notNull makes a read before onCreate assigns it throw IllegalStateException. It
     * holds the church id seen at creation, which onRestart compares against the current
     * selection.
     */
    private var idChurch by Delegates.notNull<Int>()


    private lateinit var notificationManager: NotificationManager

    /**
     * Handles in-process "birthday-listener" broadcasts by showing BirthdayDialog with the stored
     * title and message. Nothing is shown if a birthday dialog is already open.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (birthdayOpen.not()) {
                birthdayOpen = true
                BirthdayDialog(this@MainScrollActivity).show(
                    Prefs.birthdayTitle ?: "",
                    Prefs.birthdayMessage ?: ""
                ) {
                    // Clearing birthdayTime makes setBirthDayDialog compute 0 as the end of the
                    // display window, so the dialog is not shown again on the next resume.
                    Prefs.birthdayTime = null
                    birthdayOpen = false
                }
            }
        }
    }

    /**
     * Assigned in onCreate and used again in onResume and onDestroy, which the lifecycle always
     * runs after onCreate.
     */
    private lateinit var requestAppUpdate: RequestAppUpdate

    /**
     * Order matters here. The permission launcher must be registered while the activity is still
     * being created, and the loading dialog is shown before the token observer can start the
     * church fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Prefs.forceUpdate selects the IMMEDIATE flow, which blocks the app until updated, over
        // the FLEXIBLE one, which runs in the background.
        requestAppUpdate = if (Prefs.forceUpdate) {
            RequestAppUpdate(this, AppUpdateType.IMMEDIATE)
        } else {
            RequestAppUpdate(this, AppUpdateType.FLEXIBLE)
        }
        // The listener is registered here and again in onResume, and deregistered in onDestroy.
        requestAppUpdate.updateListenerRegistration(true)
        requestAppUpdate.checkForUpdates(this)

        // Push token and topic registration run once per creation, including after a recreate
        // caused by a church change.
        sendPrimePush(pushNotificationViewModel, buildConfigInfo.applicationId)

        initDialogLoadingChurch()
        getPushNotificationPermission()
        setupBroadCaster()

        setLogoAndBackgroundAssets()

        // This snapshot lets onRestart detect that another church was selected while the activity
        // was stopped.
        idChurch = Prefs.idIgrejaSelecionada

        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        mostrarItensBlurred = resources.getBoolean(R.bool.main_itens_blurred)
        mostrarEventos = resources.getBoolean(R.bool.main_eventos)
        mostrarRadio = resources.getBoolean(R.bool.main_radio)
        mostrarCultos = resources.getBoolean(R.bool.main_cultos)
        mostrarLogin = resources.getBoolean(R.bool.show_login_config)

        // With 2 rows the scroll threshold in initScroll becomes 2 × 3 = 6 items instead of 9.
        if (mostrarItensBlurred || mostrarRadio) {
            linhasNoRecycler = 2
        }

        // INVISIBLE keeps the buttons' space in the layout, so the header does not shift.
        if (!mostrarLogin) {
            binding.btnConta.visibility = INVISIBLE
            binding.btnConfig.visibility = INVISIBLE
        }

        // A null value is ignored. true sends "Bearer <token>" as the auth header, and false loads
        // the public menu. Each non-null emission reloads church info and menu, and refreshToken
        // in onResume or the retry dialog can cause new emissions.
        usuarioViewModel.hasValidToken.observe(this) {
            it?.let {
                if (it) {
                    initInfoIgreja("Bearer ${Prefs.token}")
                } else {
                    initInfoIgreja(null)
                }
            }
        }

        // Registers this installation for the app id through the church view model.
        registerDeviceInstallation(igrejaViewModel,buildConfigInfo.applicationId)

        // The tint is applied only when the resource flag is set; otherwise the icons keep their
        // drawable colors.
        if (resources.getBoolean(R.bool.main_icon_tint)) {
            setTintIcons()
        }

        // The callback drives the new-notification badge. GONE removes the badge entirely when
        // there is nothing new.
        checaNotificacaoNova(pushNotificationViewModel = pushNotificationViewModel, activity = this){ novaNotificacao ->
            binding.icNovaNotificacao.visibility = if(novaNotificacao){VISIBLE}else{GONE}
        }
    }

    /**
     * Registered at construction time, before the activity starts, as registerForActivityResult
     * requires. onUpdateAvailable passes this launcher to the update flow.
     */
    private val result =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result: ActivityResult ->
            result.resultCode
        }

    /**
     * RequestAppUpdate calls this when checkForUpdates finds an update, and the flow it starts
     * reports back through the result launcher.
     */
    override fun onUpdateAvailable(info: AppUpdateInfo) {
        requestAppUpdate.startUpdateFlowForResult(info, result)
    }

    /**
     * Shows the dialog while the current time is within 3 days after the stored birthdayTime. For
     * example, birthdayTime T gives an end of T + 259,200,000 ms. A null birthdayTime gives 0, so
     * the check fails.
     */
    private fun setBirthDayDialog() {
        val birthdayShownUntil: Long = Prefs.birthdayTime?.toLong()?.plus(
            daysToMilisseconds(3)
        ) ?: 0L
        // The birthdayOpen check prevents a second dialog when the broadcast receiver has already
        // opened one.
        if (birthdayShownUntil >= System.currentTimeMillis() && birthdayOpen.not()) {
            birthdayOpen = true
            BirthdayDialog(this).show(
                title = Prefs.birthdayTitle ?: "",
                msg = Prefs.birthdayMessage ?: ""
            ) {
                Prefs.birthdayTime = null
                birthdayOpen = false
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. onDestroy
     * unregisters the same receiver.
     */
    private fun setupBroadCaster() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,IntentFilter("birthday-listener")
        )
    }

    private fun initDialogLoadingChurch() {
        dialogIgreja.show(
            msg = getString(R.string.main_buscando_info)
        )
    }

    /**
     * Must run during onCreate, because registering a launcher after the activity starts throws
     * IllegalStateException. The callback sets the answered flag whether or not permission was
     * granted, so the prompt is not relaunched. Only API 33+ has the runtime POST_NOTIFICATIONS
     * permission.
     */
    private fun getPushNotificationPermission() {
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            Prefs.awnseredNotificationPermission = true
        }

        if(!Prefs.awnseredNotificationPermission){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch(POST_NOTIFICATIONS)
            }
        }

    }


    /**
     * Picks the home layout variant from the flags and the church plan. In the final branch, only
     * the plan code checked below changes anything. The later mostrarCultos block runs whichever
     * branch was taken, so it can add the services pager to any variant, including radio.
     */
    private fun initTipoMenu(infoIgreja: IgrejaInfo) {
        if (mostrarRadio) {
            binding.menuRadio.root.visibility = View.VISIBLE
            binding.recyclerMenu.updateLayoutParams {
                // dip converts 220 dp to pixels for the current screen density, fixing the grid
                // height next to the extra block.
                height = dip(220)
            }

            binding.btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            binding.logo.setPadding(dip(80), 0, dip(80), 0)

        } else if (mostrarItensBlurred) {

            binding.menuDoacao.root.visibility = View.VISIBLE

            binding.tituloCultos.visibility = View.VISIBLE
            binding.pagerCultos.visibility = View.VISIBLE

            binding.recyclerMenu.updateLayoutParams {
                height = dip(220)
            }

            binding.btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            binding.logo.setPadding(dip(80), 0, dip(80), 0)


            // Default buscaCultos loads live services with the full item layout.
            buscaCultos()
        } else if (mostrarEventos) {

            binding.tituloCultos.visibility = View.VISIBLE
            binding.pagerCultos.visibility = View.VISIBLE

            binding.btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            binding.logo.setPadding(dip(80), 0, dip(80), 0)


            buscaEventos()
        } else {
            // For this plan code: 2 rows, the light services title, and the services list fetched
            // with the light item layout.
            if (infoIgreja.codigoPlano == "PL-LIGHT-2019") {
                linhasNoRecycler = 2

                binding.tituloCultos.visibility = View.VISIBLE
                binding.tituloCultos.text = getString(R.string.cultos_main_light)

                binding.pagerCultos.visibility = View.VISIBLE

                binding.recyclerMenu.updateLayoutParams {
                    height = dip(220)
                }

                binding.btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))


                buscaCultos(true)
            }
        }
        // Independent of the chain above; this turns on the services pager and starts a services
        // fetch.
        if (mostrarCultos) {
            binding.tituloCultos.visibility = View.VISIBLE
            binding.pagerCultos.visibility = View.VISIBLE

            buscaCultos()
        }

    }

    /**
     * Builds a 3-column grid whose clicks go to menuItemClicked, then sets up the scroll arrow for
     * the item count. The account button opens the account screen only when both Prefs.user and
     * Prefs.usuario are set; otherwise it opens login.
     */
    private fun initItensMenu(menu: List<ItemMenu>) {
        binding.recyclerMenu.layoutManager = SmoothGridLayoutManager(this, 3)
        binding.recyclerMenu.adapter = MenuAdapter(context = this, itens = menu) {
            menuItemClicked(it)
        }

        initScroll(menu.size)

        binding.btnConta.setOnClickListener {
            if (Prefs.user != null && Prefs.usuario != null) {
                startActivity<ContaActivity>()
            } else {
                startActivity<LoginActivity>()
            }
        }
        binding.btnConfig.setOnClickListener { startActivity<SettingsActivity>() }
    }

    /**
     * Two-step load. Church info is fetched first; null dismisses the loader and offers a retry.
     * Otherwise the layout variant is applied before the menu is requested. A null token requests
     * the menu without authentication.
     */
    private fun initInfoIgreja(token: String?) {
        igrejaViewModel.getIgrejaInfo(Prefs.idIgrejaSelecionada) { infoIgreja ->
            if (infoIgreja == null) {
                dialogIgreja.dismiss()
                showDialogConexaoInit()
            } else {

                initTipoMenu(infoIgreja)
                igrejaViewModel.getMenu(
                    token = token,
                    idIgreja = Prefs.idIgrejaSelecionada
                ) { menuApi ->
                    if (!isFinishing) {
                        // runOnUiThread moves the view changes onto the main thread, whatever
                        // thread the getMenu callback arrives on.
                        runOnUiThread {
                            // An empty or null menu is treated like a connection failure and
                            // offers the same retry dialog.
                            if (menuApi.isNullOrEmpty()) {
                                showDialogConexaoInit()
                            } else {
                                // The title map covers every returned item, active or not. If two
                                // items share a codigo, the later one's title replaces the
                                // earlier.
                                val titlesHashMap = mutableMapOf<String?, String?>()
                                menuApi.forEach {
                                    titlesHashMap[it.codigo] = it.localeTitle()
                                }
                                PrefsTitle.modulesTitleMap = titlesHashMap

                                val itens = mutableListOf<ItemMenu>()
                                menuApi.forEach { item ->
                                    if (item.flagAtivo) {
                                        System.out.println("aquiaurl ${item.url}")
                                        when (item.codigo) {
                                            "INPCAPP_DOACOES" -> {
                                                // The donation item moves out of the grid into the
                                                // donation tile in the blurred layout and for the
                                                // light plan code. In every other case it falls
                                                // through and is added to the grid.
                                                if (mostrarItensBlurred) {
                                                    binding.menuDoacao.root.setOnClickListener {
                                                        menuItemClicked(item)
                                                    }
                                                } else if (infoIgreja.codigoPlano == "PL-LIGHT-2019") {
                                                    binding.menuDoacao.root.visibility =
                                                        View.VISIBLE
                                                    binding.menuDoacao.tituloDoacoes.text =
                                                        item.localeTitle()
                                                    binding.menuDoacao.root.setOnClickListener {
                                                        menuItemClicked(item)
                                                    }
                                                }
                                                if (mostrarItensBlurred || infoIgreja.codigoPlano == "PL-LIGHT-2019") {
                                                    return@forEach
                                                }
                                            }
                                            "INPCAPP_FACEBOOK" -> {
                                                // Social and bible items are dropped when church
                                                // info lacks their link, because menuItemClicked
                                                // would otherwise open an empty address.
                                                if (infoIgreja.facebook == null) {
                                                    return@forEach
                                                }
                                            }
                                            "INPCAPP_BIBLIA" -> {
                                                if (infoIgreja.urlBibliaExterna == null) {
                                                    return@forEach
                                                }
                                            }
                                            "INPCAPP_INSTAGRAM" -> {
                                                if (infoIgreja.instagram == null) {
                                                    return@forEach
                                                }
                                            }
                                            "INPCAPP_RADIO" -> {
                                                // The url_radio resource takes priority over the
                                                // item's url, and if both are empty the item is
                                                // dropped. When mostrarRadio is set, the radio is
                                                // bound in the dedicated block and kept out of the
                                                // grid; otherwise it stays in the grid and opens
                                                // RadioActivity on tap.
                                                var url: String = getString(R.string.url_radio)
                                                if (url.isEmpty()) {
                                                    url = item.url ?: ""
                                                }
                                                if (url.isEmpty()) {
                                                    return@forEach
                                                }
                                                if (mostrarRadio) {
                                                    initRadio(url)
                                                    return@forEach
                                                }
                                            }
                                        }
                                        itens.add(item)
                                    }
                                }
                                // The grid and its scroll threshold use only the filtered list.
                                initItensMenu(itens)
                            }
                        }
                    }
                }
                // Runs once the info arrives, right after the menu request is issued, while the
                // menu may still be loading.
                dialogIgreja.dismiss()
            }
        }
    }

    /**
     * Retry calls refreshToken, which can re-emit hasValidToken and rerun initInfoIgreja; Cancel
     * closes the activity. The isFinishing check avoids showing a dialog on a window that is going
     * away.
     */
    private fun showDialogConexaoInit() {
        if (!isFinishing) {
            alert(R.string.main_conexao_info) {
                positiveButton(R.string.main_info_btn_tentar) {
                    usuarioViewModel.refreshToken()
                }
                negativeButton(R.string.main_info_btn_cancelar) {
                    finish()
                }
            }.show()
        }
    }

    /**
     * The arrow is shown only if items exceed the visible rows × 3 columns. With 2 rows, 6 items
     * hide it and 7 show it.
     */
    private fun initScroll(quantItens: Int) {
        if (quantItens <= (linhasNoRecycler * 3)) {
            binding.btnScrollDown.visibility = View.INVISIBLE
        } else {
            binding.recyclerMenu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // When the list can no longer scroll down the arrow turns up, and otherwise it
                // turns down. setaCima prevents re-running the animation when the direction has
                // not changed.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!setaCima) {
                            rotateSeta(true)
                        }
                    } else {
                        if (setaCima) {
                            rotateSeta(false)
                        }
                    }
                }
            })

            // The arrow toggles between jumping to the top (position 0) and the last item
            // (quantItens − 1), flipping its direction at once instead of waiting for the scroll
            // listener.
            binding.btnScrollDown.setOnClickListener {
                if (setaCima) {
                    binding.recyclerMenu.smoothScrollToPosition(0)
                    rotateSeta(true)
                } else {
                    binding.recyclerMenu.smoothScrollToPosition(quantItens - 1)
                    rotateSeta(false)
                }
            }
        }
    }

    /**
     * 180° means up and 0° means down. The flag changes immediately, before the animation ends.
     */
    private fun rotateSeta(cima: Boolean) {
        binding.btnScrollDown.animate().rotation(if (cima) 180F else 0F).start()
        setaCima = cima
    }


    /**
     * light=false loads live services with item_culto_main; light=true loads the services list
     * with item_culto_main_light. Both order results with separaCultosDiasSemana, hide the title
     * and pager when the result is empty, and hide the spinner when done.
     */
    private fun buscaCultos(light: Boolean = false) {
        binding.progressCultos.visibility = View.VISIBLE
        if (!light) {
            cultosViewModel.getAoVivo { aoVivo ->
                val cultos = separaCultosDiasSemana(aoVivo?.cultos ?: listOf())
                if (cultos.isNotEmpty()) {
                    binding.pagerCultos.adapter =
                        CultosMainPagerAdapter(this, R.layout.item_culto_main, cultos)
                } else {
                    binding.tituloCultos.visibility = View.GONE
                    binding.pagerCultos.visibility = View.GONE
                }
                binding.progressCultos.visibility = View.GONE
            }
        } else
            cultosViewModel.getCultos { cultos ->
                val cultosSeparados = separaCultosDiasSemana(cultos ?: listOf())
                if (cultosSeparados.isNotEmpty()) {
                    binding.pagerCultos.adapter =
                        CultosMainPagerAdapter(this, R.layout.item_culto_main_light, cultosSeparados)
                } else {
                    binding.tituloCultos.visibility = View.GONE
                    binding.pagerCultos.visibility = View.GONE
                }
                binding.progressCultos.visibility = View.GONE
            }
    }

    /**
     * Events share the services pager and title. A tapped event opens EventoActivity with its id
     * under "externalId", and a null or empty list hides the section.
     */
    private fun buscaEventos() {
        binding.progressCultos.visibility = View.VISIBLE
        eventoViewModel.getEventos(null, null) { eventos ->
            if (!eventos.isNullOrEmpty()) {
                binding.pagerCultos.adapter =
                    EventosMainPagerAdapter(this, eventos) { evento: Evento ->
                        val intent = Intent(this, EventoActivity::class.java)
                        intent.putExtra("externalId", evento.id)
                        startActivity(intent)
                    }
            } else {
                binding.tituloCultos.visibility = View.GONE
                binding.pagerCultos.visibility = View.GONE
            }
            binding.progressCultos.visibility = View.GONE
        }
    }

    /**
     * 3 days gives 3 × 86,400,000 = 259,200,000 ms. The Int result stays in range up to 24 days,
     * and 25 days would exceed Int.MAX_VALUE.
     */
    private fun daysToMilisseconds(day: Int): Int {
        return day.times(86400000)
    }

    /**
     * Converts a weekday (Sunday = 0, matching DAY_OF_WEEK − 1) into its distance in days from
     * today, from 0 to 6. On a Wednesday (today = 3), diaSemana 1 gives −2 + 7 = 5. Only inputs
     * 0–6 yield a valid bucket index.
     */
    private fun posicaoDoDiaSemana(diaSemana: Int): Int {
        val day = diaSemana - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)
        return if (day < 0) day + 7 else day
    }

    /**
     * Non-recurring services come first in their original order. Each recurrence of a recurring
     * service then becomes its own entry, placed in one of 7 day buckets starting from today. A
     * service on Monday and Friday, viewed on a Wednesday, appears as Friday (index 2) before
     * Monday (index 5).
     */
    private fun separaCultosDiasSemana(cultos: List<Culto>): MutableList<Culto> {
        val cultosListOfListPerDay = MutableList(7) { mutableListOf<Culto>() }
        val cultosList = mutableListOf<Culto>()
        cultos.forEach { culto ->
            if (culto.flagRecorrente && culto.recorrencias?.isNotEmpty() == true) {
                culto.recorrencias!!.forEach { recorrencia ->
                    val cultoPerDia = culto.copy()
                    cultoPerDia.recorrenciaShow = recorrencia
                    cultosListOfListPerDay[posicaoDoDiaSemana(recorrencia.diaSemana)].add(
                        cultoPerDia
                    )
                }
            } else {
                cultosList.add(culto)
            }
        }
        val allCultos = mutableListOf<Culto>()
        allCultos.addAll(cultosList)
        cultosListOfListPerDay.forEach { cultosDoDia ->
            allCultos.addAll(cultosDoDia)
        }
        return allCultos
    }

    /**
     * Refreshes the user only when both stored login records exist.
     */
    private fun resfreshUser() {
        if (Prefs.usuario != null && Prefs.user != null) {
            usuarioViewModel.getUsuario()
        }
    }

    /**
     * The background video starts in onStart and is stopped in onStop, so it plays only while the
     * screen is visible.
     */
    override fun onStart() {
        super.onStart()
        startBackGroundVideo()
    }

    /**
     * If another church was selected while stopped, recreate rebuilds the screen so every
     * church-specific load reruns.
     */
    override fun onRestart() {
        super.onRestart()
        if (idChurch != Prefs.idIgrejaSelecionada) {
            recreate()
        }
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    /**
     * Notifications are loaded only for a logged-in user. The load itself goes through the
     * activity's own pushNotificationViewModel.
     */
    fun carregaNotificacoes(
        igrejaViewModel: IgrejaViewModel,
        activity: AppCompatActivity
    ) {
        if (Prefs.usuario != null && Prefs.user != null) {
            pushNotificationViewModel.carregaNotificacoes(activity)
        }
    }

    /**
     * Does nothing if no push token is available yet. Topic calls run only after
     * setDeviceTokenPush completes. When isAppConnect is true, topics carry the church suffix
     * "|<id>"; otherwise they are global names. Each base topic is subscribed both as-is and
     * through getSubscribeTopicName with the org.
     */
    fun sendPrimePush(
        pushViewModel: PushNotificationViewModel,
        applicationId: String
    ) {
        FirebaseInstanceId.getInstance()
            .token?.let { tokenFirebase ->
                if (ValidationUtil.isAppConnect(this)) {
                    pushViewModel.setDeviceTokenPush(
                        tokenFirebase,
                        applicationId
                    ) {

                        // With selected church 12, this subscribes "all|12" plus its org-specific
                        // form.
                        pushViewModel.subscribeTopicPush(
                            downstreamRegistrationToken = tokenFirebase,
                            topic = "all|${Prefs.idIgrejaSelecionada}",
                            applicationId = applicationId
                        ) {}

                        pushViewModel.subscribeTopicPush(
                            downstreamRegistrationToken = tokenFirebase,
                            topic = getSubscribeTopicName(
                                "all|${Prefs.idIgrejaSelecionada}",
                                buildConfigInfo.org
                            ),
                            applicationId = applicationId
                        ) {}

                        // Each notification toggle subscribes when on and unsubscribes when off,
                        // so a changed setting takes effect on the next creation.
                        if (Prefs.notificacaoNoticias) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "noticias|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "noticias|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        }

                        if (Prefs.notificacaoAoVivo) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "cultos|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "cultos|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        }

                        if (Prefs.notificacaoEventos) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "eventos|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName(
                                    "eventos|${Prefs.idIgrejaSelecionada}",
                                    buildConfigInfo.org
                                ),
                                applicationId = applicationId
                            ) {}
                        }

                        // When logged out, any leftover email topic (church-suffixed here) is
                        // unsubscribed. The stored value is cleared only in the callback, so the
                        // attempt repeats on later runs until the callback runs.
                        if (Prefs.user == null) {
                            if (Prefs.primePushEmailToUnsubscribe?.isNotEmpty() == true) {
                                pushViewModel.unsubscribeTopicPush(
                                    downstreamRegistrationToken = tokenFirebase,
                                    topic = "${Prefs.primePushEmailToUnsubscribe}|${Prefs.idIgrejaSelecionada}",
                                    applicationId = applicationId
                                ) {
                                    Prefs.primePushEmailToUnsubscribe = ""
                                }
                            }
                        }
                    }
                } else {
                    pushViewModel.setDeviceTokenPush(
                        tokenFirebase,
                        applicationId
                    ) {
                        // Without the church-scoped mode, the same topic set is used with
                        // unsuffixed names.
                        pushViewModel.subscribeTopicPush(
                            downstreamRegistrationToken = tokenFirebase,
                            topic = "all",
                            applicationId = applicationId
                        ) {}

                        pushViewModel.subscribeTopicPush(
                            downstreamRegistrationToken = tokenFirebase,
                            topic = getSubscribeTopicName("all", buildConfigInfo.org),
                            applicationId = applicationId
                        ) {}

                        if (Prefs.notificacaoNoticias) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("noticias", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("noticias", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        }

                        if (Prefs.notificacaoAoVivo) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("cultos", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("cultos", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        }

                        if (Prefs.notificacaoEventos) {
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("eventos", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        } else {
                            pushViewModel.unsubscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = getSubscribeTopicName("eventos", buildConfigInfo.org),
                                applicationId = applicationId
                            ) {}
                        }

                        // A logged-in user is also subscribed to a topic named by their email,
                        // without a church suffix. When logged out, the leftover email topic is
                        // unsubscribed by its raw value and cleared in the callback.
                        Prefs.user?.let { user ->
                            pushViewModel.subscribeTopicPush(
                                downstreamRegistrationToken = tokenFirebase,
                                topic = user.email,
                                applicationId = applicationId
                            ) {}
                        } ?: run {
                            if (Prefs.primePushEmailToUnsubscribe?.isNotEmpty() == true) {
                                pushViewModel.unsubscribeTopicPush(
                                    downstreamRegistrationToken = tokenFirebase,
                                    topic = Prefs.primePushEmailToUnsubscribe!!,
                                    applicationId = applicationId
                                ) {
                                    Prefs.primePushEmailToUnsubscribe = ""
                                }
                            }
                        }
                    }
                }
            }
    }

    //<editor-fold desc="Servico Streaming">
    private var radioConnection: ServiceConnection? = null

    /**
     * Binds StreamingService with the stream url. When connected, it wires the play and pause
     * buttons and keeps the binder and player for checkStatusRadio.
     */
    private fun initRadio(url: String) {
        val conn = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, binder: IBinder) {
                initBtnsRadio(url)


                // Only this binder type exposes the player, so any other binder leaves both fields
                // null.
                if (binder is StreamingService.VideoServiceBinder) {
                    serviceBinder = binder
                    serviceBinder?.setTypeStreaming("RadioMainActivity")
                    exoPlayer = serviceBinder?.exoPlayerInstance
                }

            }

            // Left empty, so serviceBinder and exoPlayer keep their last values after a
            // disconnect.
            override fun onServiceDisconnected(arg0: ComponentName) {
            }
        }
        // Each new token rebinds, so the earlier binding is let go first; onDestroy lets go of the last.
        radioConnection?.let { unbindService(it) }
        radioConnection = conn
        bindService(Intent(this, StreamingService::class.java).apply {
            putExtra("VideoUrl", url)
            putExtra("AppId", buildConfigInfo.applicationId)
        }, conn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Play sends Action 0 with the url, and pause sends Action 1 without it. Each click flips
     * which of the two buttons is visible without waiting for the player state.
     */
    private fun initBtnsRadio(url: String) {
        binding.menuRadio.btnPlayRadio.setOnClickListener {
            val intent = Intent(this, StreamingService::class.java).apply {
                putExtra("Action", 0)
                putExtra("AppId", buildConfigInfo.applicationId)
                putExtra("VideoUrl", url)
            }
            startService(intent)
            binding.menuRadio.btnPlayRadio.visibility = INVISIBLE
            binding.menuRadio.btnPauseRadio.visibility = VISIBLE
        }

        binding.menuRadio.btnPauseRadio.setOnClickListener {
            val intent = Intent(this, StreamingService::class.java).apply {
                putExtra("AppId", buildConfigInfo.applicationId)
                putExtra("Action", 1)
            }
            startService(intent)
            binding.menuRadio.btnPauseRadio.visibility = INVISIBLE
            binding.menuRadio.btnPlayRadio.visibility = VISIBLE
        }
    }

    /**
     * Runs from onResume to match the buttons to the player's playWhenReady. Before the service
     * binds, exoPlayer is null and the play button is shown. Exceptions are printed instead of
     * crashing the resume.
     */
    private fun checkStatusRadio() {
        exoPlayer = serviceBinder?.exoPlayerInstance
        serviceBinder?.setTypeStreaming("RadioMainActivity")
        try {
            if (exoPlayer?.playWhenReady == true) {
                binding.menuRadio.btnPauseRadio.visibility = VISIBLE
                binding.menuRadio.btnPlayRadio.visibility = INVISIBLE
            } else {
                binding.menuRadio.btnPauseRadio.visibility = INVISIBLE
                binding.menuRadio.btnPlayRadio.visibility = VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //</editor-fold>

    private fun setLogoAndBackgroundAssets() {
        // Loads the church logo and background from a folder named by the selected church id, only
        // when each file exists; otherwise the layout's default images stay. Because onResume
        // calls this too, files that appear later show up on return.
        FilesUtil().retriveFileFromDirectory(
            context = this,
            directoryPath = "assets/${Prefs.idIgrejaSelecionada}",
            fileName = "iconLogoMarcaMenu.png"
        ).apply {
            if (this.exists()) {
                Glide.with(this@MainScrollActivity).load(Uri.fromFile(this)).into(binding.logo)
            }
        }

        FilesUtil().retriveFileFromDirectory(
            context = this,
            directoryPath = "assets/${Prefs.idIgrejaSelecionada}",
            fileName = "imagemFundoMenu.jpg"
        ).apply {
            if (this.exists()) {
                Glide.with(this@MainScrollActivity).load(Uri.fromFile(this))
                    .into(binding.background)
            }
        }
    }

    /**
     * When the church disables background video, the view is hidden and nothing loads. Otherwise a
     * church-specific file is preferred and the bundled raw video is the fallback. Playback loops
     * once prepared.
     */
    private fun startBackGroundVideo() {
        if (!Prefs.igrejaMostrarVideoFundo) {
            binding.video.visibility = View.GONE
            return
        }

        val videoPath = getVideoFilePath()
        val videoFile = File(videoPath)

        if (videoFile.exists()) {
            binding.video.apply {
                setVideoPath(videoFile.path)
            }
        } else {
            binding.video.apply {
                setVideoURI(getUriFromRawFile(this@MainScrollActivity))
            }
        }

        binding.video.setOnPreparedListener { player ->
            player.isLooping = true
            binding.video.start()
        }

        // Returning true marks the error as handled, so VideoView does not show its default error
        // dialog.
        binding.video.setOnErrorListener { _, _, _ ->
            releasePlayer()
            true
        }
    }

    private fun releasePlayer() {
        binding.video.stopPlayback()
    }

    private fun getUriFromRawFile(context: Context): Uri? {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.packageName)
            .path(R.raw.main_video.toString())
            .build()
    }

    /**
     * For church 12 this resolves to <filesDir>/assets/12/videoFundoMenu.mp4.
     */
    private fun getVideoFilePath(): String {
        return "$filesDir/assets/${Prefs.idIgrejaSelecionada}/videoFundoMenu.mp4"
    }

    /**
     * Colors the settings and account icons with the primary color when main_icon_tint is set.
     */
    private fun setTintIcons() {
        binding.btnConfig.setColorFilter(resources.getColor(R.color.colorPrimary))
        binding.btnConta.setColorFilter(resources.getColor(R.color.colorPrimary))
    }

    /**
     * Releases what onCreate and initRadio set up, then sends Action 3 to the streaming service.
     * From API 26, startForegroundService is used, because plain startService from the background
     * can be refused there.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestAppUpdate.updateListenerRegistration(false)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        radioConnection?.let { unbindService(it) }
        val intent =
            Intent(this, StreamingService::class.java).apply {
                putExtra("Action", 3)
                putExtra("AppId", buildConfigInfo.applicationId)
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * verifiySelectedHome runs first and may switch to the other home screen; the remaining
     * refreshes still run on this instance.
     */
    override fun onResume() {
        super.onResume()
        verifiySelectedHome()

        // Ends any pending update flow and re-registers the update listener, then refreshes the
        // token, birthday dialog, user, assets, notifications and radio buttons.
        requestAppUpdate.endUpdateFlowForResult(this)
        requestAppUpdate.updateListenerRegistration(true)
        usuarioViewModel.refreshToken()
        setBirthDayDialog()
        resfreshUser()
        setLogoAndBackgroundAssets()
        carregaNotificacoes(igrejaViewModel, this)
        checkStatusRadio()
    }

    /**
     * When the saved home preference selects the other home screen, this opens
     * MainNavigationActivity and finishes this one.
     */
    private fun verifiySelectedHome(){
        if(Prefs.igrejaTelaInicial == "home_screen_two") {
            startActivity<MainNavigationActivity>()
            finish()
        }
    }

}

    /**
     * Items that require login, opened without both stored login records, show the login prompt
     * instead. Otherwise each known codigo opens its screen or link. Unknown codes fall through to
     * podcast anchors, then to web view or browser by flagWebView.
     */
    fun AppCompatActivity.menuItemClicked(itemMenu: ItemMenu) {
        val infoIgreja: IgrejaInfo? = Prefs.infoIgreja

        // flagRequerAutenticacao is compared with true, so a null flag counts as not requiring
        // login.
        if (itemMenu.flagRequerAutenticacao == true && (Prefs.usuario == null || Prefs.user == null)) {
            showDialogLogin(
                context = this,
                title = "Login",
                msg = getString(R.string.main_msg_login)
            )
        } else {
            when (itemMenu.codigo) {
                "INPCAPP_INSTAGRAM" -> browse(
                    infoIgreja?.instagram ?: ""
                )
                "INPCAPP_FACEBOOK" -> browse(infoIgreja?.facebook ?: "")
                "INPCAPP_BIBLIA" -> startActivity<WebViewActivity>(
                    "url" to infoIgreja?.urlBibliaExterna,
                    "title" to itemMenu.localeTitle()
                )
                "INPCAPP_EBD" -> startActivity<EBDListaActivity>()
                "INPCAPP_IGREJA" -> startActivity<SobreIgrejaActivity>()
                "INPCAPP_LOUVOR" -> startActivity<LouvoresActivity>()
                "INPCAPP_KIDS" -> startActivity<ManageFamilyActivity>(
                    "titulo" to itemMenu.localeTitle())
                "INPCAPP_RADIO" -> {
                    // Same url priority as the home radio: the url_radio resource first, then the
                    // item's url.
                    var url = getString(R.string.url_radio)
                    if (url.isEmpty()) {
                        url = itemMenu.url ?: ""
                    }

                    startActivity<RadioActivity>(
                        "titulo" to itemMenu.localeTitle(),
                        "url" to url
                    )
                }
                "INPCAPP_VELA" -> startActivity<VelaActivity>()
                "MARANATA_RADIO" -> abrirOutroApp("com.jalrevio.radio.maanaim", this)
                "MARANATA_IGREJAS" -> startActivity<LocaisIgrejasActivity>()
                "INPCAPP_CULTO_AO_VIVO" -> if (infoIgreja?.servicoStreaming == "external_url")
                    startActivity<VideoExternoActivity>()
                else
                    startActivity<AoVivoActivity>()
                "INPCAPP_CULTO" -> startActivity<SchedulesActivity>()
                "INPCAPP_NOTICIAS" -> startActivity<NewsListActivity>()
                "INPCAPP_PODCAST" -> startActivity<PodcastActivity>()
                "INPCAPP_ORACOES" -> startActivity<OracoesActivity>()
                "INPCAPP_VIDEOS" -> startActivity<VideosActivity>()
                "INPCAPP_PUBLICACAO"-> startActivity<TypePublicationActivity>()
                "INPCAPP_DEVOCIONAL"-> startActivity<DevocionaisActivity>()
                "INPCAPP_EVENTOS" -> startActivity<EventosActivity>()
                "INPCAPP_EVENTO_HIBRIDO" -> startActivity<EventosActivity>()
                "INPCAPP_CELULA" -> startActivity<CelulasActivity>()
                "INPCAPP_PLANO_ORACAO" -> startActivity<PrayerPlanActivity>()
                "INPCAPP_WEB_BOT" -> startActivity<WebViewBotActivity>(
                    "url" to itemMenu.url,
                )
                "INPCAPP_DOACOES" -> doacoesClicked(
                    infoIgreja = infoIgreja,
                    flagWebView = (itemMenu.flagWebView)  ?: true,
                    url = itemMenu.url,
                    activity = this
                )
                "INPCAPP_MINISTERIOS" -> startActivity<MinistriesActivity>()
                else -> {
                    // The anchor is whatever follows the prefix. A codigo of
                    // "INPCAPP_PODCAST_ANCHOR_abc" opens PodcastActivity with anchor "abc".
                    if (itemMenu.codigo?.startsWith("INPCAPP_PODCAST_ANCHOR_") == true) {
                        startActivity<PodcastActivity>(
                            "anchor" to itemMenu.codigo!!.substringAfterLast("INPCAPP_PODCAST_ANCHOR_")
                        )
                    } else {
                        // flagWebView true opens the url in the in-app WebView; false or null
                        // hands it to the browser. Both pass the url through tokenIsLogado with
                        // the item's auth flag.
                        if (itemMenu.flagWebView == true) {
                            startActivity<WebViewActivity>(
                                "url" to tokenIsLogado(
                                    url = itemMenu.url,
                                    flagRequerAutenticacao = itemMenu.flagRequerAutenticacao
                                ),
                                "title" to itemMenu.localeTitle()
                            )
                        } else {
                            // A null result from tokenIsLogado is replaced with an empty string
                            // before browse.
                            browse(
                                tokenIsLogado(
                                    url = itemMenu.url,
                                    flagRequerAutenticacao = itemMenu.flagRequerAutenticacao
                                ) ?: ""
                            )
                        }
                    }
                }
            }
        }
    }
