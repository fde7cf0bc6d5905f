/*
 * Checks the donation and web page helpers on a themed Robolectric activity. WebViewActivity must
 * load the url from its extras and show the title from its extras. doacoesClicked picks between
 * the external browser, the in-app WebView and a toast. tokenIsLogado appends the session to a url
 * only when asked and signed in. Started intents are read back from the activity's shadow, one per
 * launch, in the order they were started.
 */
package com.jalrevio.old.activities.igreja

import android.content.Intent
import android.webkit.WebView
import com.google.gson.Gson
import com.jalrevio.old.R
import com.jalrevio.old.activities.webview.WebViewActivity
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.common.doacoesClicked
import com.jalrevio.old.common.tokenIsLogado
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.themedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DoacoesWebViewTest {
    /**
     * Lazy, so the first use in each test builds the one themed activity that launches screens and
     * shows toasts.
     */
    private val activity by lazy { themedActivity() }

    /**
     * Removes and returns the oldest started intent not yet read, so each call sees the next
     * launch, or null when nothing started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun webViewLoadsItsUrlUnderItsTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "https://biblia.example").putExtra("title", "Bíblia")
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("https://biblia.example", shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Bíblia", screen.supportActionBar?.title)
    }

    @Test
    fun donationsOpenTheGatewayInTheBrowserOrTheItemUrlInTheWebView() {
        // Gson fills only the id and the external gateway url, and leaves every other field empty.
        val info = Gson().fromJson("""{"id":340,"urlGatewayPagamentoExterno":"https://gateway.example"}""", IgrejaInfo::class.java)
        // With a gateway url and flagWebView false, the gateway opens in the browser as an
        // ACTION_VIEW intent, and the item url is ignored.
        doacoesClicked(infoIgreja = info, flagWebView = false, url = "https://item.example", activity = activity)
        started().let { assertEquals(Intent.ACTION_VIEW to "https://gateway.example", it.action to it.dataString) }
        // With no church info but flagWebView true, the item url opens in WebViewActivity under
        // the title Doações.
        doacoesClicked(infoIgreja = null, flagWebView = true, url = "https://item.example", activity = activity)
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals("https://item.example" to "Doações", it.getStringExtra("url") to it.getStringExtra("title"))
        }
    }

    @Test
    fun donationsWithoutAnyUrlSayTheyComeSoon() {
        // With neither info nor url, nothing starts and the doacoes_breve text is toasted instead.
        doacoesClicked(infoIgreja = null, flagWebView = true, url = null, activity = activity)
        assertNull(started())
        assertEquals(activity.getString(R.string.doacoes_breve), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tokenIsAddedOnlyToPagesThatAskWhenSignedIn() {
        // No token has been stored yet in this test, so the url comes back unchanged even though a
        // token is asked for.
        assertEquals("https://p.example", tokenIsLogado("https://p.example", true))
        Prefs.token = "t1"
        Prefs.user = Usuario360(7, "membro@example.com")
        assertEquals("https://p.example", tokenIsLogado("https://p.example", false))
        // Signed in and asked, the existing query gains &token= with the access token and &user=
        // with the Usuario360 id, 7.
        assertEquals("https://p.example?a=1&token=t1&user=7", tokenIsLogado("https://p.example?a=1", true))
    }
}
