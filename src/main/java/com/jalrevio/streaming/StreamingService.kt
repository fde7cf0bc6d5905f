/*
 * Keeps one lazily created ExoPlayer in a foreground service so a stream keeps playing outside the
 * screens. Started intents drive it: onStartCommand first posts the ongoing notification, then
 * plays, pauses or releases. Bound screens reach the same player through VideoServiceBinder, which
 * creates it if needed. After release() the player is null, so a later play or binder access
 * builds a new one.
 */
package com.jalrevio.streaming

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem

/**
 * Plays a radio stream in the foreground. Commands come as the "Action" extra: 0 plays "VideoUrl",
 * 1 pauses, 3 stops and ends the service. Screens bind to it for the player.
 */
class StreamingService : Service() {

    private var exoPlayer: ExoPlayer? = null
    private var typeStreaming: String? = null

    inner class VideoServiceBinder : Binder() {
        /** The screen that plays ("RadioActivity", "RadioMainActivity"). */
        fun setTypeStreaming(type: String) {
            typeStreaming = type
        }

        /**
         * Goes through player(), so reading it from a screen creates the player if the service has
         * none yet.
         */
        val exoPlayerInstance: ExoPlayer? get() = player()
    }

    override fun onBind(intent: Intent): IBinder = VideoServiceBinder()

    private fun player(): ExoPlayer = exoPlayer ?: ExoPlayer.Builder(this).build().also { exoPlayer = it }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService on API 26+: it must go to the foreground every time.
        goForeground()
        // A null intent, or an Action other than 0, 1 or 3, matches no branch and only leaves the
        // notification up.
        when (intent?.getIntExtra("Action", -1)) {
            0 -> intent.getStringExtra("VideoUrl")?.let { play(it) }
            1 -> exoPlayer?.pause()
            3 -> {
                release()
                // Passing true also removes the notification that goForeground posted at the start
                // of this same call.
                stopForeground(true)
                stopSelf()
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new
        // command arrives.
        return START_NOT_STICKY
    }

    private fun play(url: String) {
        val player = player()
        // When the URL matches the current item, the player only resumes and keeps what it has
        // buffered. A new URL replaces the item and prepares it before play.
        if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
        }
        player.play()
    }

    private fun goForeground() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every command.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.titulo_radio), NotificationManager.IMPORTANCE_LOW))
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.titulo_radio))
            .setContentText(getString(R.string.radio_tocando))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        else startForeground(NOTIFICATION_ID, notification)
    }

    private fun release() {
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL = "radio"
        const val NOTIFICATION_ID = 7
    }
}
