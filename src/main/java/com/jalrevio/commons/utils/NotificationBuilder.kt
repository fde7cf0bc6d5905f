/*
 * Builds and posts one notification for each push message. The channel comes from the message's
 * kind, and a tap opens the given intent.
 */
package com.jalrevio.commons.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.jalrevio.commons.R

/** Posts a push message as a notification on the channel of its kind; a tap starts the intent. */
object NotificationBuilder {

    enum class NotificationTypes { CULTO, EVENTO, NOTICIA, ORACAO, EBD, PUBLICATION, DEVOCIONAL, COMUM }

    fun showNotification(
        context: Context,
        message: String?,
        title: String,
        intent: Intent,
        type: NotificationTypes
    ) {
        // Each kind has its own channel, so EVENTO gets the id "evento" and the name EVENTO.
        val channelId = type.name.lowercase()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on, and creating a channel that already exists keeps
            // the settings the user chose for it.
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(channelId, type.name, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // FLAG_IMMUTABLE exists from Android M on.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        // The time in milliseconds, cut to an Int, serves as both the notification id and the
        // request code, so each message gets its own notification and PendingIntent instead of
        // replacing the last one.
        val id = System.currentTimeMillis().toInt()
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
