package com.jalrevio.home

import android.view.View
import com.jalrevio.home.databinding.LayoutWebviewErrorBinding

/** The church's donation page (the KEY_URL argument) in the second home. */
class DonationFragment : BaseWebViewFragment() {

    private lateinit var errorView: LayoutWebviewErrorBinding

    override fun setupErrorView(layoutError: View) {
        errorView = LayoutWebviewErrorBinding.bind(layoutError)
    }

    override fun setOnPageFinished(url: String) {}

    override fun setOnPageStarted() {}

    override fun setOnLoadResource() {}

    override fun setOnReceivedError() {}

    override fun setOnReceivedHttpError() {}

    override fun setOnReceivedReceivedSslError() {}
}
