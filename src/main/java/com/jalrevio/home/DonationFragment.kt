/*
 * Shows the donation page in BaseWebViewFragment's web view, with every page callback left empty
 * so only the base class acts on page events.
 */
package com.jalrevio.home

import android.view.View

/** The church's donation page (the KEY_URL argument) in the second home. */
class DonationFragment : BaseWebViewFragment() {

    // The base class already gives the error view its texts and its reload button.
    override fun setupErrorView(layoutError: View) {}

    override fun setOnPageFinished(url: String) {}

    override fun setOnPageStarted() {}

    override fun setOnLoadResource() {}

    override fun setOnReceivedError() {}

    override fun setOnReceivedHttpError() {}

    override fun setOnReceivedReceivedSslError() {}
}
