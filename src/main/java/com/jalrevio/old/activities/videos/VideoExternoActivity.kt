/*
 * Shows a full-screen WebView with scripts on, loading the page passed in the intent or, when none
 * is passed, the live broadcast's player from the services view model.
 */
package com.jalrevio.old.activities.videos

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.jalrevio.cults.CultosViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Embeds an external player page: the "urlExterno" extra, or without it (the external_url
 * streaming service) the live broadcast's embeddedPlayerUrl.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class VideoExternoActivity : Hilt_VideoExternoActivity() {

    /**
     * Created lazily, so it is only built when the urlExterno extra is missing.
     */
    private val cultosViewModel by viewModels<CultosViewModel>()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        val url = intent.getStringExtra("urlExterno")
        // If the reply, its cultoAoVivo or its embeddedPlayerUrl is null, nothing loads and the
        // view stays blank.
        if (url != null) webView.loadUrl(url)
        else cultosViewModel.getAoVivo { aoVivo ->
            aoVivo?.cultoAoVivo?.embeddedPlayerUrl?.let { webView.loadUrl(it) }
        }
    }
}
