/*
 * Fills the whole screen with one JavaScript-enabled WebView and loads the embed address that
 * embedUrl builds from the "player" and "video" extras. With no "video" extra, onCreate returns
 * before loading anything.
 */
package com.jalrevio.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Plays the "video" id full screen in the embed page of its "player" ("youtube" or "vimeo"). */
class VideoPlayerFullscreenActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        val video = intent.getStringExtra("video") ?: return
        webView.loadUrl(embedUrl(intent.getStringExtra("player"), video))
    }

    companion object {
        /**
         * For "vimeo" only the text after the last '/' is kept, so "a/b/123" and "123" both give
         * id 123. Any other player, null included, gives a YouTube embed of video as it is.
         */
        fun embedUrl(player: String?, video: String) =
            if (player == "vimeo") "https://player.vimeo.com/video/${video.substringAfterLast('/')}"
            else "https://www.youtube.com/embed/$video"
    }
}
