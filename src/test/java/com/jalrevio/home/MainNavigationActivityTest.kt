/*
 * Tests MainNavigationActivity, a home screen with a bottom menu and a donation WebView, against
 * the stub server with church 340 selected in setUp. page waits until the WebView exists, and menu
 * waits until the bottom menu has items. donationUrl launches a new screen each time and reads the
 * URL its WebView last loaded, so any change made to Prefs just before is seen by that launch. The
 * tests cover which menu items show, what a tap opens, the error view with reload, and how the
 * donation URL is chosen.
 */
package com.jalrevio.home

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.account.signIn
import com.jalrevio.communication.news.NewsListActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.jsonObject
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.DetailedItemMenuComponent
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainNavigationActivityTest {

    @Before
    fun setUp() {
        freshServer()
        selectChurch(340)
    }

    private fun MainNavigationActivity.page(): WebView {
        waitUntil { findViewById<WebView?>(R.id.webview) != null }
        return findViewById(R.id.webview)
    }

    private fun donationUrl() = shadowOf(launch<MainNavigationActivity>().page()).lastLoadedUrl

    private fun MainNavigationActivity.menu(): RecyclerView =
        findViewById<RecyclerView>(R.id.bottomMenu).also { menu -> waitUntil { menu.adapter!!.itemCount > 0 } }

    @Test
    @Config(qualifiers = "w600dp") // wide enough for every item
    fun theBottomMenuShowsTheChurchsActiveItemsThatHaveALink() {
        // The seed's radio item is inactive; a Facebook item goes without the church's link.
        ChurchServer.store.insert("menu", jsonObject("idIgreja" to 340, "codigo" to "INPCAPP_FACEBOOK", "nomeIngles" to "Facebook", "ordem" to 7, "flagAtivo" to true))
        Prefs.infoIgreja = Prefs.infoIgreja!!.copy(facebook = null)
        val menu = launch<MainNavigationActivity>().menu()
        val titles = (0 until menu.adapter!!.itemCount).map { (menu.row(it) as DetailedItemMenuComponent).title }
        assertEquals(listOf("Church", "Live", "News", "Donations"), titles)
    }

    @Test
    fun aTappedItemOpensItsScreenAsTheFirstHomeDoes() {
        val screen = launch<MainNavigationActivity>()
        screen.menu().row(2).findViewById<View>(R.id.backgroundItemMenu).performClick()
        assertEquals(NewsListActivity::class.java.name, screen.started.component!!.className)
    }

    @Test
    fun theDonationPageShowsItsErrorViewAndReloads() {
        val page = launch<MainNavigationActivity>().page()
        val web = shadowOf(page)
        assertEquals("https://doacoes.example/340", web.lastLoadedUrl)

        // WebResourceRequest is an interface, so a dynamic proxy implements it. getUrl returns the
        // loaded page, and every other method, isForMainFrame included, returns the mainFrame
        // flag.
        fun request(mainFrame: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            if (m.name == "getUrl") Uri.parse(web.lastLoadedUrl) else mainFrame
        } as WebResourceRequest
        // The error reports a failed host lookup, with a short description.
        val offline = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        val error = (page.parent as View).findViewById<View>(R.id.layoutWebviewError)
        // An error on a sub-resource leaves the error view hidden. A main-frame error hides the
        // page and shows the error view with its no-connection title.
        web.webViewClient.onReceivedError(page, request(mainFrame = false), offline)
        assertEquals(View.GONE, error.visibility)
        web.webViewClient.onReceivedError(page, request(mainFrame = true), offline)
        assertEquals(View.VISIBLE to View.GONE, error.visibility to page.visibility)
        assertEquals("Sem conexão", error.findViewById<TextView>(R.id.title_textview).text.toString())

        // The dialog button reloads the WebView once, and starting the next page load hides the
        // error view again.
        error.findViewById<View>(R.id.dialog_button).performClick()
        assertEquals(1, web.reloadInvocations)
        web.webViewClient.onPageStarted(page, web.lastLoadedUrl, null)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun theDonationUrlIsTheGatewayElseTheMenuItemsWithTheSessionOnlyOnInpeaceappHosts() {
        // For church 343 no donation URL results, so the empty string is what gets loaded.
        selectChurch(343)
        assertEquals("", donationUrl())

        selectChurch(340)
        // With no gateway URL, the donation menu item's link is loaded as it is, even with a
        // member signed in.
        signIn()
        assertEquals("https://doacoes.example/340", donationUrl())

        // A gateway URL on the host named in the test wins over the menu item, and it gets the
        // signed-in user's id and token appended as query parameters, user first.
        Prefs.infoIgreja = Prefs.infoIgreja!!.copy(urlGatewayPagamentoExterno = "https://doar.inpeaceapp.com/340")
        assertEquals("https://doar.inpeaceapp.com/340?user=${Prefs.user!!.id}&token=${Prefs.token}", donationUrl())
        // The same word used as the first label of a different host gets no session, so what
        // matters is the host's domain, not whether the word appears anywhere in the URL.
        Prefs.infoIgreja = Prefs.infoIgreja!!.copy(urlGatewayPagamentoExterno = "https://inpeaceapp.doacoes.example/340")
        assertEquals("https://inpeaceapp.doacoes.example/340", donationUrl())
        Prefs.infoIgreja = Prefs.infoIgreja!!.copy(urlGatewayPagamentoExterno = "https://doar.inpeaceapp.com/340")

        // With no user in Prefs, the gateway URL is loaded with nothing appended.
        Prefs.user = null
        assertEquals("https://doar.inpeaceapp.com/340", donationUrl())
    }
}
