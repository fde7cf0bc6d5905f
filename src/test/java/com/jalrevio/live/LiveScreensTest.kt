/*
 * Drives the live-broadcast and video screens under Robolectric against the stub church server,
 * and checks what each screen shows and which Intent each tap starts. Each test launches a screen
 * and waits until its asynchronous load makes a view visible. It then reads text off views, fires
 * clicks or card actions, and inspects the last started Intent. Some tests pass that Intent
 * straight into launching the next activity, so the player is tested with exactly what the list
 * produced. The selected church decides the data: 340 has a live service, 341 has none, and 999
 * gets no answer.
 */
package com.jalrevio.live

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrevio.cults.InfoCultoAoVivo
import com.jalrevio.old.activities.videos.VideoExternoActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.DetailedLargeImageComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveScreensTest {

    /**
     * Runs before every test, so each test starts from church 340; tests that need another church
     * call selectChurch again or set Prefs directly after this.
     */
    @Before
    fun setUp() {
        freshServer()
        selectChurch(340)
    }

    /**
     * Reads the URL that Robolectric's WebView shadow recorded as last loaded, which is how these
     * tests see where a page or player was pointed.
     */
    private val WebView.loaded get() = shadowOf(this).lastLoadedUrl

    @Test
    fun theLiveServiceOpensInTheTabbedPlayerAndShares() {
        val screen = launch<AoVivoActivity>()
        val card = screen.findViewById<DetailedLargeImageComponent>(R.id.frameVideo)
        // The card and title are filled only after the asynchronous load, so the assertions wait
        // for mainLayout to become visible first.
        waitUntil { screen.findViewById<View>(R.id.mainLayout).isVisible }
        assertEquals("Culto de Celebração ao vivo" to true, card.title to card.isLive)
        assertEquals("Ao vivo agora", screen.findViewById<TextView>(R.id.cultsLiveTitle).text.toString())

        // sharableAction is nullable on the card, so the !! fails the test at once if the live
        // card was given no share action.
        card.sharableAction!!()
        // The started Intent is a chooser, so the share text is read from the Intent it carries as
        // EXTRA_INTENT, not from the chooser itself.
        assertEquals("https://churchapp.apphost.example/live", screen.started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        card.binding.cardImage.performClick()
        val intent = screen.started
        assertEquals(CultoAoVivoActivity::class.java.name to "yt-culto-1312", intent.component!!.className to intent.getStringExtra("idYoutube"))
        // Launching with the captured Intent passes its idYoutube extra on, so the embed URL
        // checked next is built from that id.
        val player = launch<CultoAoVivoActivity>(intent)
        assertEquals("https://www.youtube.com/embed/yt-culto-1312", player.findViewById<WebView>(R.id.player).loaded)
        val tabs = player.findViewById<TabLayout>(R.id.tabs)
        assertEquals("Bíblia", tabs.getTabAt(0)!!.text)
        // The first tab's page is read as the first child of tabContent, and the cast requires
        // that child to be a WebView.
        val page = player.findViewById<android.view.ViewGroup>(R.id.tabContent).getChildAt(0) as WebView
        assertEquals("https://biblia.example", page.loaded)
    }

    @Test
    fun withNothingLiveTheLastServiceAndTheUpcomingOnesShow() {
        selectChurch(341)
        val screen = launch<AoVivoActivity>()
        waitUntil { screen.findViewById<View>(R.id.mainLayout).isVisible }
        assertEquals("Última transmissão", screen.findViewById<TextView>(R.id.cultsLiveTitle).text.toString())
        val next = screen.findViewById<RecyclerView>(R.id.recyclerProximas)
        assertEquals("Culto da Família", next.row(0).findViewById<TextView>(com.jalrevio.cults.R.id.proximoTitulo).text.toString())
        assertEquals("Domingo 10:00", next.row(0).findViewById<TextView>(com.jalrevio.cults.R.id.proximoQuando).text.toString())

        // Church 341 streams on Vimeo and has no tabs: the fullscreen player gets the id as YouTube.
        screen.findViewById<DetailedLargeImageComponent>(R.id.frameVideo).binding.cardImage.performClick()
        val intent = screen.started
        assertEquals(VideoPlayerFullscreenActivity::class.java.name, intent.component!!.className)
        assertEquals("vm-familia-0612" to "youtube", intent.getStringExtra("video") to intent.getStringExtra("player"))
    }

    @Test
    fun noAnswerShowsTheToastAndCloses() {
        // Id 999 matches none of the stub churches, which takes the no-answer path: a toast, then
        // the screen finishes.
        Prefs.idIgrejaSelecionada = 999
        val screen = launch<AoVivoActivity>()
        // Finishing happens only after the failed request, so the test waits on isFinishing
        // instead of checking right after launch.
        waitUntil { screen.isFinishing }
        assertEquals("Não foi possível carregar a transmissão.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videosOpenInTheirPlayerShareAndShowTheLiveBanner() {
        val screen = launch<VideosActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerVideos)
        val vimeo = list.row(0).findViewById<DetailedLargeImageComponent>(com.jalrevio.old.R.id.videoItemList)
        assertEquals("Louvor de Natal", vimeo.title)
        // The live banner fills from a separate load, so the test waits for it even after the
        // first list row is already readable.
        waitUntil { screen.findViewById<View>(R.id.aoVivo).isVisible }
        assertEquals("Culto de Celebração ao vivo", screen.findViewById<TextView>(R.id.aoVivoTitle).text.toString())

        vimeo.binding.cardImage.performClick()
        val intent = screen.started
        assertEquals("48151623" to "vimeo", intent.getStringExtra("video") to intent.getStringExtra("player"))
        val player = launch<VideoPlayerFullscreenActivity>(intent)
        // The fullscreen player puts its WebView as the first child of the content view; with the
        // player extra set to vimeo, the loaded URL is the Vimeo embed form of the id.
        assertEquals("https://player.vimeo.com/video/48151623", (player.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0).let { (it as WebView).loaded })

        vimeo.sharableAction!!()
        // Only the prefix is asserted, so the share text must begin with the quoted title followed
        // by the link.
        assertTrue(screen.started.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Assista \"Louvor de Natal\": https://churchapp.inpeaceapp."))
    }

    @Test
    fun theExternalVideoLoadsItsUrlOrTheLiveEmbed() {
        val app = RuntimeEnvironment.getApplication()
        // Given a urlExterno extra, the activity loads that URL unchanged.
        val given = launch<VideoExternoActivity>(Intent(app, VideoExternoActivity::class.java).putExtra("urlExterno", "https://twitch.example/embed"))
        assertEquals("https://twitch.example/embed", (given.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).loaded)

        selectChurch(341)
        // Built without extras, the activity uses the selected church's live embed, which arrives
        // asynchronously, hence the wait on loaded.
        val live = Robolectric.buildActivity(VideoExternoActivity::class.java).setup().get()
        val web = live.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        waitUntil { web.loaded != null }
        assertEquals("https://player.vimeo.example/video/612", web.loaded)
    }
}
