/*
 * Starts the app from its launcher intent and reports the first screen: the visible texts go to
 * standard output, and a PNG of the window is written to the start.png system property's path.
 * Native graphics mode lets the decor view draw real pixels into a bitmap.
 */
package com.jalrevio.splash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.welcome.app
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The README's start command: prints the first screen's texts; its picture goes to -Dstart.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenTest {

    /**
     * Collects the texts of visible TextViews, depth first, and skips any subtree that is not
     * visible.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun startsTheAppAndShowsItsFirstScreen() {
        freshServer()
        // The launcher intent is the one the app starts from when opened from the home screen.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // The screen is read once the splash has routed, when its first screen is settled.
        waitUntil { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val root = splash.window.decorView
        val texts = root.texts()
        println("First screen (${launcher.component?.className}): ${texts.joinToString(" | ")}")
        // The bitmap takes the decor view's laid-out size.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Without the property, the picture goes to target/start-screen.png, resolved to an
        // absolute path.
        val file = File(System.getProperty("start.png") ?: "target/start-screen.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The only visible text on the first screen is the "powered by" line.
        assertEquals(listOf(app.getString(R.string.splash_powered_by)), texts)
        ChurchServer.stop()
    }
}
