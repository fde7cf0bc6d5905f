/*
 * Tests the splash screen's routing and appearance, steering build flags and strings through a
 * Robolectric shadow of Resources. BuildSettings answers getBoolean and getText from its static
 * maps, and it falls through to the real resources for any id a test has not set. setUp clears
 * those maps and starts a fresh server, and every test stops the server afterwards. The helpers
 * read the screens the splash opened, including ones opened for a result, which must use request
 * code 974.
 */
package com.jalrevio.splash

import android.app.Activity
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.home.MainNavigationActivity
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.served
import com.jalrevio.testing.waitUntil
import com.jalrevio.welcome.BemVindoActivity
import com.jalrevio.welcome.ListChurchesAppSingleActivity
import com.jalrevio.welcome.ListaIgrejasActivity
import com.jalrevio.welcome.app
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** The build's settings as a test sets them, over res/values/settings.xml. */
@Implements(Resources::class)
class BuildSettings : ShadowResources() {
    /**
     * Robolectric injects the real Resources object that this shadow stands in for.
     */
    @RealObject private lateinit var real: Resources

    @Implementation
    fun getBoolean(id: Int): Boolean = bools[id] ?: reflector(Original::class.java, real).getBoolean(id)

    @Implementation
    fun getText(id: Int): CharSequence = strings[id] ?: reflector(Original::class.java, real).getText(id)

    /**
     * The reflector interface that reaches Resources' own methods, past the shadow.
     */
    @ForType(Resources::class)
    interface Original {
        @Direct fun getBoolean(id: Int): Boolean
        @Direct fun getText(id: Int): CharSequence
    }

    companion object {
        /**
         * Static maps are shared by every Resources shadow and stay set between tests, so setUp
         * clears them.
         */
        val bools = HashMap<Int, Boolean>()
        val strings = HashMap<Int, String>()
    }
}

/** Its own sandbox, so the stub server stops after each test when it is this sandbox's. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BuildSettings::class])
class SplashActivityTest {

    @Before
    fun setUp() {
        // Clearing first means no flag set by an earlier test can reach this one.
        BuildSettings.bools.clear()
        BuildSettings.strings.clear()
        freshServer()
    }

    /**
     * Stopping the stub server after every test keeps it from leaking into the next.
     */
    @After
    fun stopServer() = ChurchServer.stop()

    /**
     * Giving build_org a value makes the splash follow the organisation build route.
     */
    private fun oneBuild() = BuildSettings.strings.put(R.string.build_org, "churchapp")

    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun SplashActivity.openedForResult(): ShadowActivity.IntentForResult {
        // The splash routes only after its loading, so the helper waits until a screen has been
        // opened for a result.
        waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        return shadowOf(this).nextStartedActivityForResult.also { assertEquals(974, it.requestCode) }
    }

    /**
     * The class name of the screen behind a result request, or null when the intent names no
     * component.
     */
    private fun ShadowActivity.IntentForResult.screen() = intent.component?.className
    /** The screen the splash opened last. */
    private fun SplashActivity.opened() = shadowOf(this).nextStartedActivity?.component?.className
    /**
     * Shortcut for finding a view on the splash.
     */
    private fun SplashActivity.view(id: Int) = findViewById<View>(id)

    @Test
    fun aConnectBuildWithNoChurchListsTheAppsChurchesOnceAndTheirOkOpensHome() {
        // The connect flag sends a build with no selected church to the app's own church list.
        BuildSettings.bools[R.bool.app_connect] = true
        val splash = start()
        assertEquals(View.VISIBLE, splash.view(R.id.ivGenericSplash).visibility)
        val list = splash.openedForResult()
        assertEquals(ListChurchesAppSingleActivity::class.java.name, list.screen())
        // Two more seconds of idle time open no second list, so the list is opened only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(splash).peekNextStartedActivityForResult())

        // An OK result from the list opens the scroll home, and the splash finishes.
        shadowOf(splash).receiveResult(list.intent, Activity.RESULT_OK, null)
        assertEquals(MainScrollActivity::class.java.name, splash.opened())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aOneBuildWithNoChurchListsTheOrganisationsChurchesAndAnyOtherResultClosesTheApp() {
        oneBuild()
        val splash = start()
        val list = splash.openedForResult()
        assertEquals(ListaIgrejasActivity::class.java.name, list.screen())
        // A cancelled result from the list opens the church list again as a plain start, and the
        // splash finishes.
        shadowOf(splash).receiveResult(list.intent, Activity.RESULT_CANCELED, null)
        assertEquals(ListaIgrejasActivity::class.java.name, splash.opened())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theFixedChurchsDataIsStoredAndTheTermsComeFirst() {
        // With no flags set, the build's fixed church 340 is stored and the terms screen opens
        // first.
        val splash = start()
        assertEquals(BemVindoActivity::class.java.name, splash.openedForResult().screen())
        assertEquals(340, Prefs.idIgrejaSelecionada)
        assertEquals("Igreja ChurchApp Central", Prefs.infoIgreja?.nome)
        assertEquals("home_screen_one", Prefs.igrejaTelaInicial)
    }

    @Test
    fun withTheTermsAcceptedTheChurchsHomeKindOpensWithItsVisualFiles() {
        oneBuild()
        // Terms accepted and church 341 chosen, the splash skips the terms and goes to that
        // church's home.
        Prefs.idIgrejaSelecionada = 341
        Prefs.aceitouTermos = true
        val splash = start()
        waitUntil { splash.isFinishing }
        assertEquals(MainNavigationActivity::class.java.name, splash.opened())
        val logo = FilesUtil().retriveFileFromDirectory(app, "assets/341", "iconLogoMarcaLogin.png")
        // The logo file stored under assets/341 must match the bytes the server serves for that
        // church's login image.
        assertTrue(served("login341.png").contentEquals(logo.readBytes()))
    }

    @Test
    fun theStaticSplashShowsTheChurchsLogoFileUnlessTheBuildHasItsOwn() {
        // A logo file already stored under assets/340 is what the static splash shows.
        FilesUtil().createFileInInternalStorage(app, "assets", "iconLogoMarcaLogin.png", "340")
            .writeBytes(served("login341.png"))
        val splash = start()
        assertNotNull(splash.findViewById<ImageView>(R.id.staticSplashImage).drawable)
        assertEquals(View.VISIBLE, splash.view(R.id.textView).visibility)
        waitUntil { splash.findViewById<ImageView>(R.id.logo).drawable != null }

        // When the build has its own splash logo, the church logo is never loaded into the logo
        // view.
        BuildSettings.bools[R.bool.has_own_logo_splash] = true
        val own = start()
        own.openedForResult()
        assertNull(own.findViewById<ImageView>(R.id.logo).drawable)
    }

    @Test
    fun theAnimationEndsBeforeTheRouteAndThePoweredByLineCanBeHidden() {
        BuildSettings.bools[R.bool.animacao_splash] = true
        BuildSettings.bools[R.bool.mostrarPoweredBy] = false
        val splash = start()
        assertEquals(View.VISIBLE, splash.view(R.id.logoAnimacao).visibility)
        assertEquals(View.GONE, splash.view(R.id.logo).visibility)
        assertEquals(View.GONE, splash.view(R.id.textView).visibility)
        // Church data loads while the animation runs, but routing waits for the animation to end.
        waitUntil { Prefs.infoIgreja != null }
        assertNull(shadowOf(splash).peekNextStartedActivityForResult())

        // Android shows the window's views on its first traversal; Robolectric's window does not.
        splash.findViewById<View>(R.id.logoAnimacao).onVisibilityAggregated(true)
        // Idling 100 ms at a time lets the animation run on until the splash routes.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(splash).peekNextStartedActivityForResult() != null
        }
        assertEquals(BemVindoActivity::class.java.name, splash.openedForResult().screen())
    }
}
