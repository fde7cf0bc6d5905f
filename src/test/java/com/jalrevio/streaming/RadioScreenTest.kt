/*
 * Checks that the radio screen and StreamingService work together over a real bind. The service is
 * built by hand and its binder registered with the shadow application, so the screen's bindService
 * gets this same instance. Robolectric records the commands the screen sends with startService but
 * never runs them, so deliver passes each one to onStartCommand. The test then checks the
 * ExoPlayer, the visible buttons, the foreground notification, sharing, unbinding on destroy and
 * stopping the service.
 */
package com.jalrevio.streaming

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import com.google.android.exoplayer2.Player
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioScreenTest {

    @Test
    fun theRadioPlaysPausesAndStopsTheStreamInTheForeground() {
        freshServer()
        selectChurch(340)
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(StreamingService::class.java).create().get()
        val binder = service.onBind(Intent(app, StreamingService::class.java)) as StreamingService.VideoServiceBinder
        // Registering the binder makes the activity's bindService connect to this very service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, StreamingService::class.java), binder)
        val stream = ChurchServer.baseUrl + "files/radio.wav"
        val controller = Robolectric.buildActivity(RadioActivity::class.java, Intent(app, RadioActivity::class.java).putExtra("url", stream)).setup()
        val screen = controller.get()
        val play = screen.findViewById<View>(R.id.btnPlayRadio)
        // The play button gets its listener only once the screen has bound, so clicks before that
        // would do nothing.
        waitUntil { play.hasOnClickListeners() }
        val pause = screen.findViewById<View>(R.id.btnPauseRadio)
        /** Runs the commands the screen sent, as the system would. */
        fun deliver() = generateSequence { shadowOf(app).nextStartedService }.forEach { service.onStartCommand(it, 0, 1) }

        play.performClick()
        deliver()
        // The player is made only when the play command is handled, so it exists after deliver.
        val player = binder.exoPlayerInstance!!
        assertEquals(stream, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        waitUntil { player.playbackState != Player.STATE_IDLE }
        // Playing shows pause and hides play.
        assertTrue(player.playWhenReady && pause.isVisible && !play.isVisible)
        // While it plays the service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)

        pause.performClick()
        deliver()
        waitUntil { play.isVisible }
        // After pause, the player stops wanting to play and the play button returns.
        assertFalse(player.playWhenReady || pause.isVisible)

        screen.findViewById<View>(R.id.textCompartilhar).performClick()
        val text = screen.started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must contain the app's store link, and the assertion prints the text
        // when it fails.
        assertTrue(text, text.contains("https://apps.apple.example/churchapp"))

        controller.destroy()
        // Destroying the screen unbinds from the service.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        player.play()
        shadowOf(Looper.getMainLooper()).idle()
        // Playback started after the screen is destroyed no longer changes its buttons.
        assertFalse(pause.isVisible)

        // A start command carrying Action 3 ends with the service stopping itself, as asserted.
        service.onStartCommand(Intent(app, StreamingService::class.java).putExtra("Action", 3), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
