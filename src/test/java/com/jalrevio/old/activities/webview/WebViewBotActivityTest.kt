/*
 * Launches WebViewBotActivity through the testing launch helper with only a url extra, and checks
 * that the WebView's shadow recorded that url as the last one loaded.
 */
package com.jalrevio.old.activities.webview

import android.webkit.WebView
import com.jalrevio.old.R
import com.jalrevio.testing.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewBotActivityTest {

    @Test
    fun theBotPageLoadsItsUrl() {
        val screen = launch<WebViewBotActivity>("url" to "https://bot.example/chat")
        assertEquals("https://bot.example/chat", shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
