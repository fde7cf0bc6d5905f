/*
 * Checks the live service's chat tab. Joining by name, or after signing in, reloads the chat page
 * with that identity. A chat built from HTML keeps its content across recreation, and a service
 * without chat has no chat tab. joinDialog walks from AoVivoActivity to the player's chat tab and
 * opens the join dialog. What the WebView last loaded is read from its shadow, and the stub's chat
 * page is fetched directly to confirm messages.
 */
package com.jalrevio.live

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.google.android.material.tabs.TabLayout
import com.jalrevio.cults.InfoCultoAoVivo
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.login
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.DetailedLargeImageComponent
import com.jalrevio.ui.components.LoginEditText
import com.jalrevio.webview.WebViewFragmentChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LiveChatTest {

    @Before
    fun setUp() {
        freshServer()
        selectChurch(340)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The URL the chat tab must load for church 340 and the stub's live video; both join paths
     * append to it.
     */
    private val chatUrl get() = app.getString(R.string.server_domain_url) + "chat?idIgreja=340&video=yt-culto-1312"
    /**
     * The last URL handed to loadUrl, as recorded by the shadow.
     */
    private val WebView.loaded get() = shadowOf(this).lastLoadedUrl

    /** The live service's tabbed player as AoVivoActivity opens it, on its chat tab, with the join dialog open. */
    private fun joinDialog(): Triple<ActivityController<CultoAoVivoActivity>, WebView, android.app.Dialog> {
        val live = launch<AoVivoActivity>()
        waitUntil { live.findViewById<View>(R.id.mainLayout).isVisible }
        live.findViewById<DetailedLargeImageComponent>(R.id.frameVideo).binding.cardImage.performClick()
        // The player is built from the intent the live screen started when its video card was
        // clicked.
        val player = Robolectric.buildActivity(CultoAoVivoActivity::class.java, live.started).setup()
        val tabs = player.get().findViewById<TabLayout>(R.id.tabs)
        // Chat must be the last tab.
        val chat = tabs.getTabAt(tabs.tabCount - 1)!!
        assertEquals("Chat", chat.text)
        chat.select()
        // Idles the main looper so the selected tab's page is loaded before its URL is read.
        shadowOf(Looper.getMainLooper()).idle()
        val web = player.get().findViewById<WebView>(R.id.webview)
        assertEquals(chatUrl, web.loaded)
        player.get().findViewById<View>(R.id.btnChatWeb).performClick()
        return Triple(player, web, ShadowDialog.getLatestDialog())
    }

    /** Sends a message from the loaded chat page's form; the service's chat page shows it under the author. */
    private fun sendsAs(web: WebView, author: String) {
        // Fetches the loaded URL with a message parameter added, which posts the message under
        // whatever identity the URL carries.
        URL("${web.loaded}&message=Paz+a+todos").readText()
        // The chat page without any identity must list the message under the author's name in
        // bold.
        assertTrue(URL(chatUrl).readText().contains("<b>$author</b>: Paz a todos"))
    }

    @Test
    fun joiningByNameReloadsTheChatWithTheName() {
        val (player, web, dialog) = joinDialog()
        val join = dialog.findViewById<View>(R.id.btn_chat_nome)
        // With the name field empty, joining does nothing: the dialog stays open and the URL is
        // unchanged.
        join.performClick()
        assertTrue(dialog.isShowing)
        assertEquals(chatUrl, web.loaded)

        dialog.findViewById<LoginEditText>(R.id.name).fieldValue = "Ana"
        join.performClick()
        // A name appends username to the chat URL, closes the dialog and hides the join button.
        assertEquals("$chatUrl&username=Ana", web.loaded)
        assertFalse(dialog.isShowing)
        assertFalse(player.get().findViewById<View>(R.id.btnChatWeb).isVisible)
        sendsAs(web, "Ana")
    }

    @Test
    fun joiningAfterLoginReloadsTheChatWithTheSession() {
        val (player, web, dialog) = joinDialog()
        dialog.findViewById<View>(R.id.btn_chat_login).performClick()
        // The login screen is the one the player started from the dialog's login button.
        val login = login("maria.souza@exemplo.com.br", "fe2024", player.get().started)
        waitUntil { login.isFinishing }

        // Pausing and resuming makes the player reload the chat with the new session's token and
        // user id.
        player.pause().resume()
        assertEquals("$chatUrl&token=${Prefs.token!!}&user=${Prefs.user!!.id}", web.loaded)
        assertFalse(player.get().findViewById<View>(R.id.btnChatWeb).isVisible)
        sendsAs(web, "Maria")
    }

    @Test
    fun aChatFromHtmlKeepsItsPageWhenRecreatedAndSignedIn() {
        // A signed-in user is set before the fragment is created.
        Prefs.user = Usuario360(1, "maria.souza@exemplo.com.br")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, WebViewFragmentChat.getInstanceHtml("<p>Chat 100%</p>")).commitNow()
        // After recreation the fragment must show its HTML again through loadDataWithBaseURL and
        // never through loadUrl, so lastLoadedUrl stays null.
        host.recreate()
        val web = shadowOf(host.get().findViewById<WebView>(R.id.webview))
        assertEquals(null to "<p>Chat 100%</p>", web.lastLoadedUrl to web.lastLoadDataWithBaseURL?.data)
    }

    @Test
    fun aLiveServiceWithoutChatHasNoChatTab() {
        // A service built this way must leave the player with no tab titled Chat.
        val aoVivo = InfoCultoAoVivo("yt-culto-0612", false, "Culto de Celebração", null, null, null, false)
        val player = launch<CultoAoVivoActivity>(Intent(app, CultoAoVivoActivity::class.java).putExtra("aovivo", aoVivo))
        val tabs = player.findViewById<TabLayout>(R.id.tabs)
        assertFalse((0 until tabs.tabCount).any { tabs.getTabAt(it)!!.text == "Chat" })
    }
}
