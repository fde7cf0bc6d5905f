/*
 * Shows a page in a WebView under a dark toolbar. Subclasses change only the title, by overriding
 * pageTitle, which onCreate reads once.
 */
package com.jalrevio.old.activities.webview

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityWebViewBinding

/** Shows the page at the "url" extra inside the app, under a toolbar titled by the "title" extra. */
open class WebViewActivity : AppCompatActivity() {

    /** The toolbar's title. */
    open val pageTitle: String? get() = intent.getStringExtra("title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // pageTitle is read here, so an override in a subclass takes effect without touching
        // onCreate.
        initDarkToolbar(binding.toolbar, pageTitle)
        binding.webView.settings.javaScriptEnabled = true
        // DOM storage is on, so pages can keep local storage data.
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = WebViewClient()
        // A missing url extra becomes an empty string instead of a null passed to loadUrl.
        binding.webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
