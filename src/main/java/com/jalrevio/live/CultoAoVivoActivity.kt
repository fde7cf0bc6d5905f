/*
 * Shows a live service: a WebView player at the top and, below it, a tab bar whose tabs each hold
 * one page as their tag. onCreate reads the intent extras, loads the player and builds the pages.
 * Each page is a label paired with either a URL string or a chat fragment. show then fills
 * tabContent with a fresh WebView for a URL tag, or attaches the chat fragment. Pages whose source
 * value is null are left out by listOfNotNull.
 */
package com.jalrevio.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.jalrevio.cults.InfoCultoAoVivo
import com.jalrevio.live.databinding.ActivityCultoAoVivoBinding
import com.jalrevio.old.utils.Prefs
import com.jalrevio.webview.WebViewFragmentChat

/**
 * The live service's player ("embeddedUrl", else the YouTube "idYoutube") with tabs for what the
 * church offers alongside it: the external Bible, the external donation page and, when the live
 * service has it (flagChat), the chat page on the church's server.
 */
class CultoAoVivoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCultoAoVivoBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCultoAoVivoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val aoVivo = intent.getSerializableExtra("aovivo") as InfoCultoAoVivo?
        binding.toolbar.toolbarTitle = intent.getStringExtra("titulo") ?: aoVivo?.titulo
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.player.settings.javaScriptEnabled = true
        // With a WebViewClient set, links followed inside the player load in the WebView instead
        // of going to an outside browser.
        binding.player.webViewClient = WebViewClient()
        val url = intent.getStringExtra("embeddedUrl")
            ?: intent.getStringExtra("idYoutube")?.let { VideoPlayerFullscreenActivity.embedUrl("youtube", it) }
        url?.let { binding.player.loadUrl(it) }

        val info = Prefs.infoIgreja
        val pages = listOfNotNull(
            info?.urlBibliaExterna?.let { getString(R.string.aovivo_aba_biblia) to it },
            info?.urlGatewayPagamentoExterno?.let { getString(R.string.aovivo_aba_doacao) to it },
            aoVivo?.takeIf { it.flagChat }?.let {
                // The chat address adds the selected church's id and the live service's id as
                // query parameters to the server_domain_url string.
                val chat = getString(R.string.server_domain_url) + "chat?idIgreja=${Prefs.idIgrejaSelecionada}&video=${it.id}"
                getString(R.string.aovivo_aba_chat) to WebViewFragmentChat.getInstance(chat) {}
            }
        )
        // A tab's tag is either a String URL or a WebViewFragmentChat, and show tells the two
        // apart by the tag's type.
        pages.forEach { binding.tabs.addTab(binding.tabs.newTab().setText(it.first).setTag(it.second)) }
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // added tab never reaches it. The first page is therefore shown here by hand.
        binding.tabs.getTabAt(0)?.let { show(it) }
        if (binding.tabs.tabCount == 0) binding.tabs.visibility = View.GONE
    }

    /** Shows the tab's page, or the chat fragment, below the player. */
    @SuppressLint("SetJavaScriptEnabled")
    private fun show(tab: TabLayout.Tab) {
        // Any fragment already in tabContent is removed and committed at once, so the chat
        // fragment is never added twice.
        supportFragmentManager.findFragmentById(R.id.tabContent)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        val chat = tab.tag as? WebViewFragmentChat
        if (chat != null) return supportFragmentManager.beginTransaction().add(R.id.tabContent, chat).commitNow()
        val page = WebView(this)
        page.settings.javaScriptEnabled = true
        page.webViewClient = WebViewClient()
        binding.tabContent.removeAllViews()
        binding.tabContent.addView(page)
        page.loadUrl(tab.tag as String)
    }
}
