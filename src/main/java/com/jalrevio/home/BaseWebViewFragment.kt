/*
 * Hosts a web page in a fragment and switches between a progress indicator, the web view and an
 * error layout as loading moves on. onCreateView inflates the binding, fills in the error layout
 * and its reload button, then reads the URL from the arguments and configures and loads the web
 * view. The WebViewClient hides the page and shows progress at each page start, and hides progress
 * when the page finishes. It shows the error layout only when the main frame fails. The
 * WebChromeClient reveals the page once progress reaches 100. Every client callback is forwarded
 * to an abstract hook, so subclasses react to loading without replacing the clients.
 */
package com.jalrevio.home

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.jalrevio.home.databinding.FragmentBaseWebviewBinding

abstract class BaseWebViewFragment:Fragment() {

    private lateinit var binding: FragmentBaseWebviewBinding
    /**
     * Created on first access inside initWebView; its callbacks read binding, so they rely on
     * onCreateView having assigned it first.
     */
    private val webViewClient: WebViewClient by lazy { setWebViewClient() }
    private val webChromeClient: WebChromeClient by lazy { setWebChromeClient() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBaseWebviewBinding.inflate(inflater, container, false)
        val view = binding.root
        // Both this call and the next read binding, so they must stay after the inflate above.
        setErrorView()
        // When the fragment has no arguments, initWebView never runs, so no clients are attached
        // and nothing loads.
        getExtraUrl()
        return view
    }

    /**
     * Configuração do layout errorView.
     * Defina neste método a mensagem de erro e a função do botão.
     * Utilize o bind para fazer as configurações
     */
    private fun setErrorView(){
        binding.layoutWebviewError.titleTextview.text = getString(R.string.check_connection_title)
        binding.layoutWebviewError.descriptionTextview.text = getString(R.string.check_connection_description)
        binding.layoutWebviewError.dialogButton.text = getString(R.string.reload_caps)
        binding.layoutWebviewError.dialogButton.setOnClickListener {
            binding.webview.reload()
        }
        setupErrorView(binding.layoutWebviewError.root)
    }

    /**
     * Faz a chamada da url através do argumento KEY_URL
     */
    private fun getExtraUrl() {
        arguments?.let {
            val url = it.getString(KEY_URL)
            // A missing KEY_URL still configures the web view and then loads an empty string.
            initWebView(url ?: "")
        }
    }

    /**
     * Configuração do webview;
     * WebViewClient -> Funções para capturar o progresso de carregamento da url
     * WebChromeClient -> Função para capturar o progresso geral de carregamento da página, conteúdo web, imagens e etc
     */
    private fun initWebView(url: String) {
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.webViewClient = webViewClient
        binding.webview.webChromeClient = webChromeClient
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webview, true)
        binding.webview.loadUrl(url)
    }

    private fun setWebViewClient() = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Only the progress indicator hides here; the web view stays hidden until
            // onProgressChanged reports 100.
            binding.progress.visibility = View.GONE
            setOnPageFinished(url?: "")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Every new page, including a reload from the error button, starts hidden and clears
            // any earlier error layout.
            binding.webview.visibility = View.GONE
            binding.layoutWebviewError.root.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
            setOnPageStarted()
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            setOnLoadResource()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // A sub-resource that fails, such as an image, leaves the loaded page shown.
            if (request?.isForMainFrame == false) return
            binding.webview.visibility = View.GONE
            binding.layoutWebviewError.root.visibility = View.VISIBLE
            setOnReceivedError()
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // HTTP error statuses change no visibility here; only the subclass hook runs.
            setOnReceivedHttpError()
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The base WebViewClient cancels the load on an SSL error, so the page does not
            // continue after this call.
            super.onReceivedSslError(view, handler, error)
            setOnReceivedReceivedSslError()
        }
    }

    private fun setWebChromeClient() = object : WebChromeClient(){
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Intermediate progress values leave the web view hidden behind the progress
            // indicator.
            if (newProgress == 100) {
                binding.webview.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Utilize o método setupErrorView para bindear o layout em uma variável private lateinit.
     */
    abstract fun setupErrorView(layoutError: View)

    /**
     * Método executado no onPageFinished do WebViewClient
     * Será executado sempre que uma url subsequente for carregada
     */
    abstract fun setOnPageFinished(url:String)

    /**
     * Método executado no onPageStarted do WebViewClient.
     * Será executado sempre que uma url subsequente for carregada
     */
    abstract fun setOnPageStarted()

    /**
     * Método executado no onLoadResource do WebViewClient
     */
    abstract fun setOnLoadResource()

    /**
     * Método executado no onReceivedError
     */
    abstract fun setOnReceivedError()

    /**
     * Método executado no onReceivedHttpError
     */
    abstract fun setOnReceivedHttpError()

    /**
     * Método executado no onReceivedSslError
     */
    abstract fun setOnReceivedReceivedSslError()


    companion object {
        // getExtraUrl reads the URL under this key, so callers must put it in the fragment
        // arguments with the same key.
        val KEY_URL = "donation_url"
    }
}
