/*
 * Keeps one repeating daily AlarmManager broadcast per purpose and, when it fires, posts a
 * notification. schedule and cancel build the same PendingIntent from the purpose id, so cancel
 * finds the alarm even without the title. The receiver reads only the title extra and opens
 * PrayerPlanActivity on tap.
 */
package com.jalrevio.prayer_plan

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.jalrevio.commons.utils.NotificationBuilder
import com.jalrevio.features.prayer_plan.R
import java.util.Calendar

/** A purpose's daily reminder: an alarm each day at its horaLembrete, one per purpose. */
object PurposeReminder {

    const val EXTRA_TITULO = "titulo"

    fun schedule(context: Context, purpose: Purpose) {
        val (hour, minute) = purpose.horaLembrete!!.split(":").map { it.toInt() }
        val now = Calendar.getInstance()
        val at = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // A time that has already passed today, or equals now, moves to tomorrow: at 22:00, a
            // 21:00 reminder first fires tomorrow at 21:00.
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        // INTERVAL_DAY repeats the alarm every day, and RTC_WAKEUP wakes the device to deliver it.
        alarmManager(context).setRepeating(
            AlarmManager.RTC_WAKEUP, at.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent(context, purpose.id, purpose.titulo)
        )
    }

    fun cancel(context: Context, purposeId: Int) = alarmManager(context).cancel(pendingIntent(context, purposeId, null))

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // Told apart by the request code, the purpose's id.
    private fun pendingIntent(context: Context, purposeId: Int, titulo: String?): PendingIntent {
        // FLAG_IMMUTABLE exists from API 23 on. FLAG_UPDATE_CURRENT makes a new schedule replace
        // the title extra of an intent already held for the same id.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        val intent = Intent(context, PurposeReminderReceiver::class.java).putExtra(EXTRA_TITULO, titulo)
        return PendingIntent.getBroadcast(context, purposeId, intent, flags)
    }
}

/** Posts the reminder's notification; a tap opens the plan. */
class PurposeReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationBuilder.showNotification(
            context,
            context.getString(R.string.plano_lembrete_msg, intent.getStringExtra(PurposeReminder.EXTRA_TITULO)),
            context.getString(R.string.plano_titulo),
            Intent(context, PrayerPlanActivity::class.java),
            NotificationBuilder.NotificationTypes.ORACAO
        )
    }
}
