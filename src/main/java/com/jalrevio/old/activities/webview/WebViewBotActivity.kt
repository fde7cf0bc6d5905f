/*
 * Same screen as WebViewActivity, but the toolbar title comes from the stored title of the bot
 * module instead of the intent.
 */
package com.jalrevio.old.activities.webview

import com.jalrevio.commons.utils.PrefsTitle

/** The home menu's bot module: the page at the "url" extra inside the app, under the module's title. */
class WebViewBotActivity : WebViewActivity() {

    override val pageTitle: String? get() = PrefsTitle.getTitleForModule("INPCAPP_WEB_BOT")
}
