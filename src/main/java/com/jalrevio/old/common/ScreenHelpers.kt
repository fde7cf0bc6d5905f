/*
 * Gathers Activity helpers for toolbars and a list screen, plus builders for urls and push topic
 * names that read the session from Prefs. The toolbar helpers make the toolbar the action bar and
 * tie its navigation click to finish. informationListScreen inflates the layout once and returns a
 * closure that swaps the adapter on each call. tokenIsLogado appends credentials only when Prefs
 * holds a token. abrirOutroApp tries the installed app, then the market scheme, then the web store
 * page.
 */
package com.jalrevio.old.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.databinding.ActivityInformationListBinding

/** The toolbar as the screen's action bar, with the title and a back arrow that closes it. */
fun AppCompatActivity.initToolbar(toolbar: Toolbar, title: String) {
    setSupportActionBar(toolbar)
    supportActionBar?.title = title
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // This listener is set after setSupportActionBar, so it replaces the one the action bar puts
    // on the toolbar, and the arrow simply closes the screen.
    toolbar.setNavigationOnClickListener { finish() }
}

/** The same on a dark toolbar: white title and arrow; the arrow can be left out. */
fun AppCompatActivity.initDarkToolbar(toolbar: Toolbar, title: String? = null, showHomeAsUp: Boolean = true) {
    setSupportActionBar(toolbar)
    supportActionBar?.title = title ?: ""
    supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
    toolbar.setTitleTextColor(Color.WHITE)
    // When showHomeAsUp is false the toolbar may have no icon, so the safe call skips the tint.
    toolbar.navigationIcon?.setTint(Color.WHITE)
    toolbar.setNavigationOnClickListener { finish() }
}

/** The plain list screen under a dark toolbar with the title; returns what fills it with its items. */
fun AppCompatActivity.informationListScreen(title: String?): (List<InformationItem>) -> Unit {
    val binding = ActivityInformationListBinding.inflate(layoutInflater)
    setContentView(binding.root)
    initDarkToolbar(binding.toolbar, title)
    // The closure keeps the binding, so each call replaces the adapter, and the empty message
    // shows only for an empty list.
    return { items ->
        binding.recycler.adapter = InformationAdapter(this, items)
        binding.emptyMsg.isVisible = items.isEmpty()
    }
}

/** A push topic scoped to the build's organisation; a build with no organisation uses the plain name. */
fun getSubscribeTopicName(topic: String, org: String): String =
    if (org.isBlank()) topic else "${org}_$topic"

/** The url with the signed-in member's token and id added when the page asks for them. */
fun tokenIsLogado(url: String?, flagRequerAutenticacao: Boolean?): String? {
    val token = Prefs.token
    // The url comes back unchanged when it is null, when the flag is not true (null counts as
    // false), or when no token is stored.
    if (url == null || flagRequerAutenticacao != true || token.isNullOrEmpty()) return url
    // For example, "a.com/p?x=1" gets "&token=" appended, while "a.com/p" gets "?token=".
    val separator = if (url.contains("?")) "&" else "?"
    return "$url${separator}token=$token&user=${Prefs.user?.id}"
}

/** Opens another app, or its store page when it is not installed. */
fun abrirOutroApp(packageName: String, context: Context) {
    // getLaunchIntentForPackage returns null when no launchable app has that package, so the
    // market intent is used instead.
    val launch = context.packageManager.getLaunchIntentForPackage(packageName)
        ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
    // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(launch)
    } catch (e: ActivityNotFoundException) {
        // Reached when nothing handles the launch or market intent; the same package is then
        // opened as a web store page.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        )
    }
}
