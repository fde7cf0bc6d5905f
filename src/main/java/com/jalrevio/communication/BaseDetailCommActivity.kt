/*
 * Shows the details of one communication item on a screen whose subclasses supply the data.
 * onCreate shows a loading dialog, sets up the horizontal attachment list and asks the user view
 * model to refresh its token, then waits for a subclass to assign infoCommDetailsData. That setter
 * fills the toolbar, image pager, date, title, HTML text, share button, attachments, tags and
 * embedded page, then dismisses the dialog. The embedded page calls back into resize, exposed to
 * its script as MyApp, so the WebView can take the page's height.
 */
package com.jalrevio.communication

import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.app.Dialog
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.communication.databinding.ActivityDetailCommBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.SlidingImageAdapter
import com.jalrevio.ui.jalrevioDialogLoading
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.databinding.ComponentItemTagBinding
import com.jalrevio.ui.item_decorator.HorizontalMarginItemDecorator

abstract class BaseDetailCommActivity : BaseActivity(), AttachmentAdapter.ClickInterface {

    val dialog: Dialog by lazy {
        jalrevioDialogLoading()
    }

    val binding: ActivityDetailCommBinding by lazy {
        ActivityDetailCommBinding.inflate(layoutInflater)
    }

    private val usuarioViewModel: UsuarioViewModel by viewModels()

    /**
     * Every init step runs before the backing field is stored, so the field still holds the
     * previous item while the views are filled. A null value shows the failure toast and finishes
     * the screen instead. Both paths dismiss the loading dialog.
     */
    var infoCommDetailsData: CommDetailsData? = null
        set(value) {
            value?.let {
                initToolbar(it)
                initImages(it)
                initDate(it)
                initTitle(it)
                initText(it)
                initShareable(it)
                initAttachments(it)
                initTags(it)
                initWebview(it)
            } ?: run {
                jalrevioFailureToast(getString(com.jalrevio.ui.R.string.nao_carregou_conteudo))
                finish()
            }
            dialog.dismiss()
            field = value
        }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog.show()
        // The views are set up at once, not after the token refresh: the item may arrive first.
        setContentView(binding.root)
        // initAttachments casts this adapter to AttachmentAdapter, so it must be in place before
        // any data is assigned.
        binding.attachmentRecycler.adapter = AttachmentAdapter(this)
        binding.attachmentRecycler.addItemDecoration(HorizontalMarginItemDecorator(binding.attachmentRecycler.resources.getDimensionPixelSize(com.jalrevio.ui.R.dimen.margin_medium), binding.attachmentRecycler.resources.getDimensionPixelSize(com.jalrevio.ui.R.dimen.margin_medium)))
        binding.attachmentRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        usuarioViewModel.refreshToken()
    }

    /**
     * The listener captures the item given here. It opens the system chooser for a plain-text
     * send, and a null item sends a null extra.
     */
    private fun initShareable(commDetailsData: CommDetailsData?) {
        binding.shareCommunication.setOnClickListener {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, commDetailsData?.sharedMessage)
                type = "text/plain"
            }
            startActivity(sendIntent)        }

    }

    private fun initText(commDetailsData: CommDetailsData?) {
        val text = commDetailsData?.text
        binding.communicationText.apply {
            // Null or empty text gives GONE, and non-empty text gives VISIBLE. The visibility
            // check on the next line then decides whether the HTML is parsed at all.
            visibility = text?.isNotEmpty()?.toVisible() ?: View.GONE
            if (visibility == View.VISIBLE) {
                setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
                // Needed so links inside the parsed HTML respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    private fun initTitle(commDetailsData: CommDetailsData?) {
        binding.communicationTitle.text = commDetailsData?.title
    }

    private fun initDate(commDetailsData: CommDetailsData?) {
        binding.communicationDate.text = commDetailsData?.date
    }

    private fun initImages(commDetailsData: CommDetailsData?) {
        // A null item leaves the pager untouched, and an empty image list hides both the pager and
        // its indicator.
        if (commDetailsData != null) {
            if (commDetailsData.images.isNotEmpty()) {
                binding.viewPager.adapter = SlidingImageAdapter(this, commDetailsData.images)
                binding.indicator.setViewPager(binding.viewPager)
                val density = resources.displayMetrics.density
                // The radius is 4 dp turned into pixels, so a density of 2.0 gives 8 px.
                binding.indicator.radius = 4 * density
            } else {
                binding.viewPager.visibility = View.GONE
                binding.indicator.visibility = View.GONE
            }
        }
    }

    private val webViewClient = object : WebViewClient() {

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Asks the page for its content height so the WebView can be resized to fit
            binding.webViewCommunicaton.loadUrl("javascript:MyApp.resize(document.body.scrollHeight)");
            super.onPageFinished(view, url)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Called from page script through the MyApp name, off the UI thread, so the layout change is
     * posted with runOnUiThread. The height is in CSS pixels and is scaled by density, so 500 at
     * density 3.0 gives 1500 px. The current width is kept.
     */
    @JavascriptInterface
    fun resize(height: Float) {
        runOnUiThread({
            binding.webViewCommunicaton.layoutParams = LinearLayout.LayoutParams(binding.webViewCommunicaton.layoutParams.width, (height * resources.displayMetrics.density).toInt());
        })
    }

    private fun initWebview(value: CommDetailsData) {
        // An empty string hides both the WebView and its container, and nothing is loaded.
        if (value.webviewUrl.isNotEmpty()) {
            binding.webViewCommunicaton.visibility = View.VISIBLE
            binding.webViewLayout.visibility = View.VISIBLE
            binding.webViewCommunicaton.settings.javaScriptEnabled = true
            binding.webViewCommunicaton.settings.domStorageEnabled = true
            binding.webViewCommunicaton.webViewClient = webViewClient
            // Registered before loading, so the script run in onPageFinished can reach resize.
            binding.webViewCommunicaton.addJavascriptInterface(this, "MyApp")
            var html = value.webviewUrl
            // The value is treated as HTML markup, not fetched as an address. A head with a fixed,
            // non-zoomable viewport is put in front of it, and it is loaded with no base URL.
            html = "<head><meta name='viewport' content='width=match-device, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no'></head>$html"
            binding.webViewCommunicaton.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            binding.webViewCommunicaton.visibility = View.GONE
            binding.webViewLayout.visibility = View.GONE
        }
    }

    private fun initTags(value: CommDetailsData) {
        binding.layoutTags.removeAllViews() // the item is shown again on each onStart
        if (value.tags.isNotEmpty()) {
            binding.layoutTags.visibility = View.VISIBLE
            value.tags.forEach {
                val componentBinding = ComponentItemTagBinding.inflate(LayoutInflater.from(this))
                componentBinding.textTag.text = it
                binding.layoutTags.addView(componentBinding.root)
            }
        } else {
            binding.layoutTags.visibility = View.GONE
        }
    }

    private fun initAttachments(value: CommDetailsData) {
        if (value.attachment.isNotEmpty()) {
            (binding.attachmentRecycler.adapter as AttachmentAdapter).submitList(value.attachment)
            binding.attachmentView.visibility = View.VISIBLE
        } else {
            binding.attachmentView.visibility = View.GONE
        }
    }

    /**
     * Maps true to VISIBLE and false to GONE, never INVISIBLE.
     */
    private fun Boolean.toVisible(): Int {
        return if (this) View.VISIBLE else View.GONE
    }

    private fun initToolbar(data: CommDetailsData?) {
        // A null title is passed through as it stands to initDarkToolbar.
        initDarkToolbar(binding.toolbar, data?.toolbarTitle)
    }
}
