/*
 * Tests MainScrollActivity, the scrolling home screen, under Robolectric with BuildFlags shadowing
 * Resources so a test can turn build flags on or off. setUp resets the stub server, clears the
 * flags, marks the notification permission as answered and makes RequestAppUpdate.managerFor build
 * Play Core's FakeAppUpdateManager; tearDown restores the default Locale that some tests change.
 * Each test selects a church with selectChurch, sets Prefs and flags, launches a screen and waits
 * with waitUntil on whatever loads asynchronously, from the menu grid and carousels to the radio
 * panel, badge, greeting, update flow and background media.
 */
package com.jalrevio.home

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.jalrevio.account.ContaActivity
import com.jalrevio.account.signIn
import com.jalrevio.church_info.SobreIgrejaActivity
import com.jalrevio.communication.devotional.DevocionaisActivity
import com.jalrevio.communication.ebd.EBDListaActivity
import com.jalrevio.communication.news.NewsListActivity
import com.jalrevio.communication.publication.type_selector.TypePublicationActivity
import com.jalrevio.cells.CelulasActivity
import com.jalrevio.events.EventoActivity
import com.jalrevio.events.EventosActivity
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.home.com.jalrevio.main_scroll.RequestAppUpdate
import com.jalrevio.home.com.jalrevio.main_scroll.menuItemClicked
import com.jalrevio.live.AoVivoActivity
import com.jalrevio.live.VideosActivity
import com.jalrevio.ministries.presentation.activities.MinistriesActivity
import com.jalrevio.old.activities.igreja.LocaisIgrejasActivity
import com.jalrevio.old.activities.kids.ManageFamilyActivity
import com.jalrevio.old.activities.louvor.LouvoresActivity
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.activities.videos.VideoExternoActivity
import com.jalrevio.old.activities.webview.WebViewActivity
import com.jalrevio.old.activities.webview.WebViewBotActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.redesign.OracoesActivity
import com.jalrevio.prayer_plan.PrayerPlanActivity
import com.jalrevio.schedules.SchedulesActivity
import com.jalrevio.settings.ui.feature.SettingsActivity
import com.jalrevio.streaming.PodcastActivity
import com.jalrevio.streaming.RadioActivity
import com.jalrevio.streaming.StreamingService
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.served
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.vela.VelaActivity
import com.jalrevio.welcome.LoginActivity
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BuildFlags::class])
class MainScrollActivityTest {
    /**
     * Read on each use, because Robolectric creates a new application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so this holds the default Locale as it was
     * before that test. tearDown restores it after tests switch languages.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        freshServer()
        BuildFlags.flags.clear()
        Prefs.awnseredNotificationPermission = true
        // A FakeAppUpdateManager reports no update unless it is told otherwise, so tests that do
        // not configure one never see an update flow.
        RequestAppUpdate.managerFor = { FakeAppUpdateManager(it) }
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    private fun <T : View> MainScrollActivity.view(id: Int) = findViewById<T>(id)

    @Test
    fun theMenuFillsTheGridInOrderAndLanguageAndWithNoAnswerOffersARetry() {
        Locale.setDefault(Locale("pt", "BR"))
        selectChurch(341) // a light plan with no social or Bible links: those items go, donations get their tile
        val light = launch<MainScrollActivity>()
        // The titles are in Portuguese because the default Locale was set before the launch.
        assertEquals(listOf("Igreja", "Rádio", "Agenda"), light.menuTitles())
        assertEquals("Doações", light.view<TextView>(R.id.tituloDoacoes).text.toString())
        // The donations tile opens a screen whose "url" extra is church 341's donation link.
        light.view<View>(R.id.menuDoacao).performClick()
        assertEquals("https://doacoes.example/341", light.started.getStringExtra("url"))

        Locale.setDefault(Locale.US)
        signIn() // church 340, and its members-only item
        val member = launch<MainScrollActivity>()
        // Signed in, the grid ends with Cells, the members-only item. Its first child opens
        // SobreIgrejaActivity when tapped.
        assertEquals(listOf("Church", "Live", "News", "Donations", "Cells"), member.menuTitles())
        member.view<RecyclerView>(R.id.recyclerMenu).getChildAt(0).performClick()
        assertEquals(SobreIgrejaActivity::class.java.name, member.started.component!!.className)

        // Church 999 gets no menu from the stub server, so the screen ends up showing the retry
        // dialog with the connection message.
        Prefs.idIgrejaSelecionada = 999
        val none = launch<MainScrollActivity>()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val retry = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.main_conexao_info), shadowOf(retry).message.toString())
        // The church is changed before retry is pressed, so the retried request succeeds and fills
        // the grid with church 341's items, now in English.
        Prefs.idIgrejaSelecionada = 341
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Church", "Radio", "Calendar"), none.menuTitles())
        launch<MainScrollActivity>().let {
            // Refreshing the token while the church has no answer fails again and brings up a new
            // dialog. Its negative button closes the screen.
            Prefs.idIgrejaSelecionada = 999
            it.usuarioViewModel.refreshToken()
            // The !== check skips the dialog left over from the earlier failure, so the wait ends
            // only on the new one.
            waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== retry && ShadowAlertDialog.getLatestAlertDialog().isShowing }
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            waitUntil { it.isFinishing }
        }
    }

    @Test
    fun eachMenuCodeOpensItsScreen() {
        selectChurch(340)
        val home = launch<MainScrollActivity>()
        // Calls menuItemClicked directly with an ItemMenu built from the code, the url and the
        // webView and auth flags. It then takes the intent that was started, or null if none was.
        fun open(code: String, url: String? = null, webView: Boolean? = false, auth: Boolean? = false): Intent? {
            home.menuItemClicked(ItemMenu(1, code, url, "Item", "Item", "Item", 1, null, true, webView, auth))
            return shadowOf(home).nextStartedActivity
        }
        val screens = mapOf(
            "INPCAPP_EBD" to EBDListaActivity::class, "INPCAPP_IGREJA" to SobreIgrejaActivity::class,
            "INPCAPP_LOUVOR" to LouvoresActivity::class, "INPCAPP_VELA" to VelaActivity::class,
            "MARANATA_IGREJAS" to LocaisIgrejasActivity::class, "INPCAPP_CULTO_AO_VIVO" to AoVivoActivity::class,
            "INPCAPP_CULTO" to SchedulesActivity::class, "INPCAPP_NOTICIAS" to NewsListActivity::class,
            "INPCAPP_PODCAST" to PodcastActivity::class, "INPCAPP_ORACOES" to OracoesActivity::class,
            "INPCAPP_VIDEOS" to VideosActivity::class, "INPCAPP_PUBLICACAO" to TypePublicationActivity::class,
            "INPCAPP_DEVOCIONAL" to DevocionaisActivity::class, "INPCAPP_EVENTOS" to EventosActivity::class,
            "INPCAPP_EVENTO_HIBRIDO" to EventosActivity::class, "INPCAPP_CELULA" to CelulasActivity::class,
            "INPCAPP_PLANO_ORACAO" to PrayerPlanActivity::class, "INPCAPP_MINISTERIOS" to MinistriesActivity::class
        )
        // The code is passed as the assertion message, so a failure names the item that opened the
        // wrong screen.
        for ((code, screen) in screens) assertEquals(code, screen.java.name, open(code)!!.component!!.className)

        // code, url given, webView -> the screen (null: a browser) and the url it gets
        val withUrl = listOf(
            Triple("INPCAPP_BIBLIA", null, false) to (WebViewActivity::class to "https://biblia.example"),
            Triple("INPCAPP_INSTAGRAM", null, false) to (null to "https://instagram.example/churchapp"),
            Triple("INPCAPP_FACEBOOK", null, false) to (null to "https://facebook.example/churchapp"),
            Triple("INPCAPP_RADIO", "https://radio.example/s", false) to (RadioActivity::class to "https://radio.example/s"),
            Triple("INPCAPP_WEB_BOT", "https://bot.example", false) to (WebViewBotActivity::class to "https://bot.example"),
            Triple("INPCAPP_DOACOES", "https://doar.example", null) to (WebViewActivity::class to "https://doar.example"),
            Triple("INPCAPP_SITE", "https://site.example", true) to (WebViewActivity::class to "https://site.example"),
            Triple("INPCAPP_SITE", "https://site.example", false) to (null to "https://site.example"),
            Triple("MARANATA_RADIO", null, false) to (null to "market://details?id=com.jalrevio.radio.maanaim")
        )
        // A null expected screen means an intent with no component, as for a browser or store
        // link. The url is read from the "url" extra, or else from the intent's data. INPCAPP_SITE
        // opens WebViewActivity only when webView is true, while INPCAPP_DOACOES opens it even
        // with webView null.
        for ((item, expected) in withUrl) {
            val intent = open(item.first, item.second, item.third)!!
            assertEquals(item.first, expected.first?.java?.name, intent.component?.className)
            assertEquals(item.first, expected.second, intent.getStringExtra("url") ?: intent.dataString)
        }
        // INPCAPP_KIDS passes the item's title on as the "titulo" extra.
        assertEquals("Item", open("INPCAPP_KIDS")!!.getStringExtra("titulo"))
        // For codes that start with INPCAPP_PODCAST_ANCHOR_, the text after the prefix becomes the
        // "anchor" extra, here abc.
        assertEquals("abc", open("INPCAPP_PODCAST_ANCHOR_abc")!!.getStringExtra("anchor"))
        // With servicoStreaming set to external_url, the live item opens VideoExternoActivity
        // instead of AoVivoActivity.
        Prefs.infoIgreja = Prefs.infoIgreja!!.copy(servicoStreaming = "external_url")
        assertEquals(VideoExternoActivity::class.java.name, open("INPCAPP_CULTO_AO_VIVO")!!.component!!.className)

        // Signed out, an item that needs a member asks to log in
        assertNull(open("INPCAPP_SITE", "https://membros.example", true, auth = true))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        signIn()
        val url = open("INPCAPP_SITE", "https://membros.example", true, auth = true)!!.getStringExtra("url")
        // Once signed in, the token and then the user id are appended to the item's url as query
        // parameters.
        assertEquals("https://membros.example?token=${Prefs.token}&user=${Prefs.user!!.id}", url)
    }

    @Test
    fun theServicesAndEventsCarouselsFollowTheBuildsFlags() {
        // Launches a new screen, waits until the services pager is visible and has pages, then
        // reads each page's title in order.
        fun titles(): List<String> {
            val pager = launch<MainScrollActivity>().view<ViewPager>(R.id.pagerCultos)
            waitUntil { pager.isVisible && pager.childCount > 0 }
            return (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.cultoTitulo).text.toString() }
        }
        selectChurch(341) // the light plan lists its services
        assertEquals(listOf("Culto da Família"), titles())

        BuildFlags.flags[R.bool.main_itens_blurred] = true // the streamed services, one-off first
        selectChurch(340)
        assertEquals(listOf("Culto de Natal", "Culto de Celebração"), titles())

        BuildFlags.flags[R.bool.main_itens_blurred] = false
        // With main_eventos on, the same pager lists events instead. Tapping the first page opens
        // EventoActivity with that event's externalId, which is 2.
        BuildFlags.flags[R.bool.main_eventos] = true
        val home = launch<MainScrollActivity>()
        val pager = home.view<ViewPager>(R.id.pagerCultos)
        waitUntil { pager.childCount > 0 }
        assertEquals("Noite de Louvor", pager.getChildAt(0).findViewById<TextView>(com.jalrevio.old.R.id.nome).text.toString())
        pager.getChildAt(0).performClick()
        val intent = home.started
        assertEquals(EventoActivity::class.java.name to 2, intent.component!!.className to intent.getIntExtra("externalId", 0))
    }

    @Test
    fun theRadioPanelPlaysAndPausesTheMenusStream() {
        BuildFlags.flags[R.bool.main_radio] = true
        selectChurch(341)
        // The service is created directly and its binder is registered with the shadow
        // application, so the screen's bindService connects to this instance and the test can
        // reach its player.
        val service = Robolectric.buildService(StreamingService::class.java).create().get()
        val binder = service.onBind(Intent(app, StreamingService::class.java)) as StreamingService.VideoServiceBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, StreamingService::class.java), binder)
        val controller = Robolectric.buildActivity(MainScrollActivity::class.java).setup()
        val home = controller.get()
        assertEquals(listOf("Church", "Calendar"), home.menuTitles()) // the radio plays from the panel
        val play = home.view<View>(R.id.btnPlayRadio)
        val pause = home.view<View>(R.id.btnPauseRadio)
        // Waiting until the play button has a listener makes sure the first click is handled.
        waitUntil { play.hasOnClickListeners() }
        // Robolectric only records startService calls. command takes the next recorded intent that
        // has an "Action" extra, skipping any others, and delivers it to the service by hand.
        fun command(): Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.hasExtra("Action") }.also { service.onStartCommand(it, 0, 1) }

        play.performClick()
        // Play sends action 0 and pause sends action 1; destroying the screen later sends action
        // 3.
        assertEquals(0, command().getIntExtra("Action", -1))
        val player = binder.exoPlayerInstance!!
        // The player streams the radio link that church 341's menu points at, a file served by the
        // stub server.
        assertEquals("http://127.0.0.1:8089/files/radio.wav", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // While playing, only the pause button is visible. After pause, the player no longer plays
        // when ready and the pause button is hidden.
        assertTrue(player.playWhenReady && pause.isVisible && !play.isVisible)
        pause.performClick()
        assertEquals(1, command().getIntExtra("Action", -1))
        assertFalse(player.playWhenReady || pause.isVisible)
        controller.pause().stop().destroy()
        assertEquals(3, command().getIntExtra("Action", -1))
    }

    @Test
    fun accountOpensLoginOrTheAccountAndSettingsOpensSettings() {
        selectChurch(340)
        // Waits until the button has its listener, taps it and returns the class name of the
        // screen it started.
        fun MainScrollActivity.tap(id: Int): String {
            waitUntil { view<View>(id).hasOnClickListeners() }
            view<View>(id).performClick()
            return started.component!!.className
        }
        val home = launch<MainScrollActivity>()
        assertEquals(LoginActivity::class.java.name, home.tap(R.id.btnConta))
        assertEquals(SettingsActivity::class.java.name, home.tap(R.id.btnConfig))
        signIn()
        assertEquals(ContaActivity::class.java.name, launch<MainScrollActivity>().tap(R.id.btnConta))
        // With show_login_config off, both buttons are INVISIBLE rather than GONE, so they keep
        // their space in the layout.
        BuildFlags.flags[R.bool.show_login_config] = false
        val hidden = launch<MainScrollActivity>()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(R.id.btnConta, R.id.btnConfig).map { hidden.view<View>(it).visibility })
    }

    @Test
    fun theBadgeShowsWhileANotificationIsUnseen() {
        selectChurch(340)
        // Signed out, the badge is hidden.
        assertFalse(launch<MainScrollActivity>().view<View>(R.id.icNovaNotificacao).isVisible)
        signIn()
        val home = launch<MainScrollActivity>()
        val badge = home.view<View>(R.id.icNovaNotificacao)
        // For the signed-in member the badge appears. Marking the notifications as seen through
        // the view model hides it again.
        waitUntil { badge.isVisible }
        home.pushNotificationViewModel.marcaNotificacoesVistas()
        waitUntil { !badge.isVisible }
    }

    @Test
    fun theBirthdayGreetingShowsOnceAndItsReceiverLivesWithTheScreen() {
        selectChurch(340)
        // A birthday time of now, with a title and a message, makes the screen show the greeting
        // as soon as it is set up.
        Prefs.birthdayTime = System.currentTimeMillis().toString()
        Prefs.birthdayTitle = "Parabéns!"
        Prefs.birthdayMessage = "Feliz aniversário"
        val controller = Robolectric.buildActivity(MainScrollActivity::class.java).setup()
        val greeting = ShadowDialog.getLatestDialog()
        assertEquals("Parabéns!", greeting.findViewById<TextView>(com.jalrevio.ui.R.id.dialogTitle).text.toString())
        greeting.dismiss()
        // Dismissing the greeting clears Prefs.birthdayTime, so the pause and resume cycles
        // afterwards show no new dialog and the greeting stays the latest one.
        waitUntil { Prefs.birthdayTime == null }
        controller.pause().resume().pause().resume()
        assertSame(greeting, ShadowDialog.getLatestDialog())

        // LocalBroadcastManager exposes no list of receivers. receivers therefore reads its
        // private mReceivers map by reflection and sums the registrations of receivers whose
        // synthetic this$0 field points at this controller's activity; that field is how inner and
        // anonymous receivers hold their screen.
        val broadcasts = LocalBroadcastManager.getInstance(app)
        /** The registrations of this screen's receiver, in the manager the app shares. */
        @Suppress("UNCHECKED_CAST")
        val receivers = {
            (LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }.get(broadcasts) as Map<Any, List<*>>)
                .filterKeys { r -> r.javaClass.declaredFields.any { it.name == "this$0" && it.apply { isAccessible = true }.get(r) === controller.get() } }
                .values.sumOf { it.size }
        }
        assertEquals(1, receivers())
        // A synchronous broadcast makes the registered receiver show a new dialog before the next
        // line runs.
        broadcasts.sendBroadcastSync(Intent("birthday-listener"))
        val pushed = ShadowDialog.getLatestDialog()
        assertTrue(pushed !== greeting && pushed.isShowing)
        pushed.dismiss()
        // Destroying the screen has to unregister its receiver, and the count of zero checks that
        // it did.
        controller.pause().stop().destroy()
        assertEquals(0, receivers())
    }

    @Test
    fun anAvailableUpdateStartsTheFlexibleOrTheImmediateFlow() {
        selectChurch(340)
        lateinit var play: FakeAppUpdateManager
        // setUpdateAvailable(2) makes the fake report an update with version code 2. The fake is
        // kept in play so the test can act as the user.
        RequestAppUpdate.managerFor = { FakeAppUpdateManager(it).apply { setUpdateAvailable(2) }.also { play = it } }
        launch<MainScrollActivity>()
        // Without forceUpdate, the flexible flow starts with the fake's confirmation dialog.
        // Accepting, downloading and completing it leads to the install splash.
        waitUntil { play.isConfirmationDialogVisible }
        assertFalse(play.isImmediateFlowVisible)
        play.userAcceptsUpdate()
        play.downloadStarts()
        play.downloadCompletes()
        waitUntil { play.isInstallSplashScreenVisible } // the downloaded update installs

        // With Prefs.forceUpdate on, the next launch starts the immediate flow and shows no
        // confirmation dialog.
        Prefs.forceUpdate = true
        launch<MainScrollActivity>()
        waitUntil { play.isImmediateFlowVisible }
        assertFalse(play.isConfirmationDialogVisible)
    }

    @Test
    fun theLogoBackgroundAndLoopingVideoComeFromTheChurchsFiles() {
        selectChurch(341)
        Prefs.igrejaMostrarVideoFundo = true
        // The screen reads the church's logo and background from filesDir/assets/341. The files
        // are written here with bytes taken from the stub server's files.
        val dir = File(app.filesDir, "assets/341").apply { mkdirs() }
        File(dir, "iconLogoMarcaMenu.png").writeBytes(served("logo341.png"))
        File(dir, "imagemFundoMenu.jpg").writeBytes(served("fundo341.png"))
        val controller = Robolectric.buildActivity(MainScrollActivity::class.java).setup()
        val home = controller.get()
        val logo = home.view<ImageView>(R.id.logo)
        // The logo counts as loaded from file once its drawable no longer comes from the
        // ic_logo_igreja resource.
        val fromFile = { logo.drawable?.let { shadowOf(it).createdFromResId != R.drawable.ic_logo_igreja } == true }
        waitUntil { fromFile() && home.view<ImageView>(R.id.background).drawable != null }

        val video = shadowOf(home.view<VideoView>(R.id.video))
        // While no videoFundoMenu.mp4 exists in the folder, the video plays the app's raw
        // main_video.
        assertEquals("android.resource://${home.packageName}/${R.raw.main_video}", video.videoURIString)
        val player = MediaPlayer()
        // Firing onPrepared with a real MediaPlayer checks that the screen sets the player to
        // loop.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        File(dir, "videoFundoMenu.mp4").writeBytes(served("video341.mp4"))
        // Once the church's video file exists, a stop and restart switch the video view to that
        // file's path.
        controller.pause().stop().restart()
        assertEquals(File(dir, "videoFundoMenu.mp4").path, video.videoPath)

        // With igrejaMostrarVideoFundo off, the video view is not visible.
        Prefs.igrejaMostrarVideoFundo = false
        assertFalse(launch<MainScrollActivity>().view<View>(R.id.video).isVisible)
    }

    @Test
    fun theSecondHomeTakesOverAndAnotherChurchRebuildsTheScreen() {
        selectChurch(340)
        val controller = Robolectric.buildActivity(MainScrollActivity::class.java).setup()
        val first = controller.get()
        // The church is changed while the screen is stopped. After restart the controller holds a
        // different activity, which shows the screen was rebuilt.
        controller.pause().stop()
        Prefs.idIgrejaSelecionada = 341
        controller.restart()
        waitUntil { controller.get() !== first }

        // With igrejaTelaInicial set to home_screen_two, launching this screen starts
        // MainNavigationActivity and then finishes itself.
        Prefs.igrejaTelaInicial = "home_screen_two"
        val home = launch<MainScrollActivity>()
        assertEquals(MainNavigationActivity::class.java.name, home.started.component!!.className)
        assertTrue(home.isFinishing)
    }
}
