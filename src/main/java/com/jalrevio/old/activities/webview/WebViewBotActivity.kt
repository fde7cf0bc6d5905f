package com.jalrevio.old.activities.webview

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityWebViewBinding

/** The home menu's bot module: the page at the "url" extra inside the app, under the module's title. */
class WebViewBotActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, PrefsTitle.getTitleForModule("INPCAPP_WEB_BOT"))
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
