/*
 * Shows a chat web page in a WebView, loaded either from a URL or from raw HTML passed in the
 * fragment arguments. A chat button opens a dialog where the visitor either enters a display name,
 * which reloads the page with a username parameter, or opens LoginActivity. Once Prefs holds a
 * logged-in user, onResume hides the button and reloads the page with the token and user id. One
 * shared WebViewClient shows and hides the progress view and logs load events and errors.
 */
package com.jalrevio.webview

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.components.LoginEditText
import com.jalrevio.webview.databinding.FragmentWebViewChatBinding
import com.jalrevio.welcome.LoginActivity

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.net.URLEncoder

class WebViewFragmentChat : Fragment(), AnkoLogger {
    private lateinit var binding: FragmentWebViewChatBinding
    /**
     * Assigned only when the chat button is clicked, just before show(). The dialog's listeners
     * read it, which works because they can only fire after it is set.
     */
    private lateinit var dialogMensagem: AlertDialog
    // Kept in the arguments, so a fragment that the system recreates loads the same page.
    private val url: String get() = arguments?.getString("url").orEmpty()
    private val html: String get() = arguments?.getString("html").orEmpty()
    /**
     * Request code passed to startActivityForResult when opening LoginActivity.
     */
    private val CODE_RESULT = 188
    /**
     * Not stored in the arguments, so a fragment the system recreates gets this empty default and
     * closing the dialog then notifies no one.
     */
    private var callbackDadosAtualizados: () -> Unit = {}

    companion object {
        /**
         * The URL goes into the arguments, so the page survives recreation; the callback is held
         * only on this instance.
         */
        fun getInstance(url: String, callbackDadosAtualizados: () -> Unit): WebViewFragmentChat {
            val fragment = WebViewFragmentChat()
            fragment.arguments = bundleOf("url" to url)
            fragment.callbackDadosAtualizados = callbackDadosAtualizados
            return fragment
        }

        /**
         * Has no URL and no callback, so onResume never reloads this page and closing the dialog
         * only dismisses it.
         */
        fun getInstanceHtml(html: String): WebViewFragmentChat {
            val fragment = WebViewFragmentChat()
            fragment.arguments = bundleOf("html" to html)
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWebViewChatBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        btnChat()
    }

    private fun initWebView() {
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.setWebViewClient(webViewClient)
        // The URL takes priority when both are present; with neither, the WebView stays blank.
        if (url.isNotEmpty()) {
            binding.webview.loadUrl(url)
        } else if (html.isNotEmpty()) {
            // A null base URL gives the HTML no origin, so relative links in it do not resolve
            // against any site.
            binding.webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    private fun btnChat() {
        binding.btnChatWeb.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(activity)

            // A new view and dialog are built on every click, and dialogMensagem is replaced each
            // time.
            val dialogView = layoutInflater.inflate(R.layout.dialog_ao_vivo_chat, null)
            dialogBuilder.setView(dialogView)

            val nameAlterContent = dialogView.findViewById<LoginEditText>(R.id.name)
            val dialogButton = dialogView.findViewById<ImageView>(R.id.close_dialog_chat)
            val btnNome = dialogView.findViewById<Button>(R.id.btn_chat_nome)
            val btnLogin = dialogView.findViewById<TextView>(R.id.btn_chat_login)

            dialogButton.setOnClickListener {
                dialogMensagem.dismiss()
                callbackDadosAtualizados.invoke()
            }


            // Fires on back press or an outside touch, which setCancelable(true) below allows, and
            // runs the same close path as the close icon.
            dialogBuilder.setOnCancelListener {
                dialogMensagem.dismiss()
                callbackDadosAtualizados.invoke()
            }

            btnNome.setOnClickListener {
                // An empty name does nothing, even though the button is only greyed out and stays
                // clickable.
                if (nameAlterContent.fieldValue.length > 0) {
                    // Assumes the URL already has a query string. For example, "…/chat?room=1"
                    // with the name "Ana Lu" becomes "…/chat?room=1&username=Ana+Lu", because
                    // URLEncoder turns a space into "+".
                    atualizaChat(url + "&username=" + URLEncoder.encode(nameAlterContent.fieldValue, "UTF-8"))
                    dialogMensagem.dismiss()
                    callbackDadosAtualizados.invoke()
                    // Once a name is chosen, the button is hidden so the dialog cannot be reopened
                    // on this view.
                    binding.btnChatWeb.visibility = View.GONE
                }
            }

            btnLogin.setOnClickListener {
                dialogMensagem.dismiss()
                startActivityForResult(
                    Intent(activity, LoginActivity::class.java),
                    CODE_RESULT
                )
            }

            // Only changes the button colours as text is typed; whether a click is acted on is
            // still decided by the length check in btnNome's listener.
            nameAlterContent.fieldValueObserver = {
                if (it.length == 0) {
                    changeButtonBackground(btnNome, R.color.disableColor, R.color.textLowGray)
                } else {
                    changeButtonBackground(btnNome, R.color.colorPrimary, R.color.white)
                }
            }

            dialogMensagem = dialogBuilder.create()
            dialogMensagem.setCancelable(true)
            dialogMensagem.show()

            // Makes the window background transparent, so only the inflated layout's own
            // background is visible.
            dialogMensagem.window?.setBackgroundDrawableResource(R.color.transparent)
            val layoutParams = dialogMensagem.window?.attributes
            val margin = resources.getDimensionPixelSize(R.dimen.dialog_margin)
            // For example, a 1080 px wide screen with a 48 px margin gives a dialog 1080 − 96 =
            // 984 px wide. This must run after show(), once the window exists.
            layoutParams?.width = resources.displayMetrics.widthPixels - 2 * margin
            dialogMensagem.window?.attributes = layoutParams

        }
    }

    private fun changeButtonBackground(
        button: Button,
        backgroundColorResId: Int,
        textColorResId: Int,
    ) {
        val textColor = ContextCompat.getColor(button.context, textColorResId)
        // Sets a tint rather than replacing the background, so the button's drawable shape is
        // kept.
        button.backgroundTintList = ContextCompat.getColorStateList(button.context, backgroundColorResId)
        button.setTextColor(textColor)
    }

    override fun onResume() {
        super.onResume()
        // A user with id 0 is treated the same as having no user.
        if (Prefs.user != null && Prefs.user!!.id != 0) {
            binding.btnChatWeb.visibility = View.GONE
            // Reloads on every resume while Prefs holds a user, so returning from LoginActivity
            // picks up the token and user id; a page from raw html has no url to add them to. With
            // no activity attached, the user expression is null and the !! throws.
            if (url.isNotEmpty()) atualizaChat(url + "&token=" + (if (activity != null) Prefs.token else null) + "&user=" + (if (activity != null) Prefs.user else null)!!.id)

        }

    }

    /**
     * The url parameter shadows the property. Because the built string always contains its
     * appended parameters, the html branch is reached only when the caller passes an empty string.
     */
    private fun atualizaChat(url: String) {

        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.setWebViewClient(webViewClient)
        if (url.isNotEmpty()) {
            binding.webview.loadUrl(url)
        } else if (html.isNotEmpty()) {
            binding.webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * A single instance is shared by the first load and every reload, so the progress view follows
     * whichever page is currently loading.
     */
    private val webViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            info("onPageFinished")

            // The safe call means the progress view is optional in the binding, and its visibility
            // changes only when the view is present.
            binding.progress?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            info("onPageStarted")
            binding.progress?.visibility = View.VISIBLE
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

            info("onLoadResource")
        }
        // This is the older callback, which WebView uses on API levels before 23; newer levels
        // call the overload below instead.
        @Suppress("DEPRECATION")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            info("onReceivedError deprecated $errorCode $description")
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            info("onReceivedError $error")
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)

            info("onReceivedHttpError $errorResponse")
        }

        // The default implementation called here cancels the request, so the page does not load,
        // and only the primary error code is logged.
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)

            info("onReceivedSslError ${error?.primaryError}")
        }
    }
}
