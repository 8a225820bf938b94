/*
 * Keeps each stored alarm set with the system AlarmManager as one pending broadcast, keyed by the
 * alarm's id, and is also the receiver of that broadcast. scheduleAlarm works out the next ring,
 * records it as the alarm's AlarmInstance and sets the wake-up; cancelAlarm removes both. When the
 * fire broadcast comes back, onReceive posts the notification and schedules again from the ring
 * that just went off, which is how a repeating alarm keeps ringing. Every schedule or cancel ends
 * by telling the registered listeners.
 */
package com.evdarix.deskclock.alarms

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.NotificationChannels
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

/**
 * Schedules stored alarms with AlarmManager and, as the receiver of their broadcasts, posts the
 * alarm notification and schedules the next ring. Listeners registered by id hear of every change.
 */
class AlarmStateManager : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // AlarmManager forgets its alarms on reboot and keeps wall-clock times when the clock
        // changes, so every stored alarm is set again.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action || Intent.ACTION_TIME_CHANGED == intent.action ||
                Intent.ACTION_TIMEZONE_CHANGED == intent.action) {
            Alarm.getAlarms(context.contentResolver).forEach { scheduleAlarm(context, it) }
            return
        }
        if (ACTION_FIRE != intent.action) return
        val alarmId = intent.getLongExtra(EXTRA_ALARM_ID, Alarm.INVALID_ID)
        // A null alarm ends the broadcast with nothing shown and nothing rescheduled.
        val alarm = Alarm.getAlarm(context.contentResolver, alarmId) ?: return
        showNotification(context, alarm)
        // Scheduling from the ring that went off (or now, if later) moves a repeating alarm on to
        // its next ring, even when the broadcast comes early; a spent one-time alarm gets none.
        val rang = AlarmInstance.getInstance(context.contentResolver, alarm.id)?.time ?: 0L
        scheduleAlarm(context, alarm, maxOf(rang, System.currentTimeMillis()))
    }

    companion object {
        const val ACTION_FIRE = "com.evdarix.deskclock.action.ALARM_FIRE"
        const val EXTRA_ALARM_ID = "alarm_id"
        private const val CHANNEL_TAG = "Alarms"

        /**
         * Keyed by id, so a second register under one id replaces the first. A LinkedHashMap tells
         * listeners in registration order.
         */
        private val listeners = LinkedHashMap<Int, AlarmListener>()

        /** Registers a listener under an id, replacing one registered under the same id. */
        @JvmStatic
        fun register(listener: AlarmListener, id: Int) {
            listeners[id] = listener
        }

        @JvmStatic
        fun unregister(id: Int) {
            listeners.remove(id)
        }

        private fun notifyAlarmsChanged() {
            // Loops over a copy, so a listener may register or unregister during onAlarmsChanged
            // without breaking the iteration.
            for (listener in ArrayList(listeners.values)) {
                listener.onAlarmsChanged()
            }
        }

        /**
         * Sets the alarm with AlarmManager for its next ring after the given time (now by default)
         * and records it as its instance; an alarm that is disabled or will not ring again is
         * cancelled instead.
         */
        @JvmStatic
        @JvmOverloads
        fun scheduleAlarm(context: Context, alarm: Alarm, after: Long = System.currentTimeMillis()) {
            val time = alarm.getNextAlarmTime(after)
            if (time < 0L) {
                cancelAlarm(context, alarm.id)
                return
            }
            // Written before the alarm is set, so onReceive can read back the time this ring was
            // due.
            AlarmInstance.setInstance(context.contentResolver, alarm.id, time)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val operation = createFireIntent(context, alarm.id)
            // From Android S, without the exact-alarm permission, an inexact alarm is set that may
            // ring late. From M, the exact call may also fire in Doze. Older releases have only
            // setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
            } else {
                manager.setExact(AlarmManager.RTC_WAKEUP, time, operation)
            }
            notifyAlarmsChanged()
        }

        /** Cancels the alarm's AlarmManager entry and removes its instance. */
        @JvmStatic
        fun cancelAlarm(context: Context, alarmId: Long) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling matches an equal intent (the same action, data, component and request
            // code), so a freshly built one finds the alarm that was set earlier.
            manager.cancel(createFireIntent(context, alarmId))
            AlarmInstance.deleteInstance(context.contentResolver, alarmId)
            notifyAlarmsChanged()
        }

        private fun createFireIntent(context: Context, alarmId: Long): PendingIntent {
            // Using the alarm's content URI as data keeps two alarms distinct even if their ids
            // truncate to the same request code.
            val intent = Intent(context, AlarmStateManager::class.java)
                    .setAction(ACTION_FIRE)
                    .setData(Alarm.getContentUri(alarmId))
                    .putExtra(EXTRA_ALARM_ID, alarmId)
            // UPDATE_CURRENT lets a reschedule reuse the existing PendingIntent with fresh extras;
            // the IMMUTABLE flag exists from M.
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
            return PendingIntent.getBroadcast(context, alarmId.toInt(), intent, flags)
        }

        /** The alarm's label and remark on the alarm channel, with its alert as the sound. */
        private fun showNotification(context: Context, alarm: Alarm) {
            // An alarm without its own alert uses the system default alarm sound.
            val alert = alarm.alert ?: Settings.System.DEFAULT_ALARM_ALERT_URI
            val builder = NotificationCompat.Builder(context, NotificationChannels.getChannelId(CHANNEL_TAG))
                    .setSmallIcon(R.drawable.icon_alarm)
                    .setContentTitle(alarm.label)
                    .setContentText(alarm.remark)
                    .setSound(alert, AudioManager.STREAM_ALARM)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
            // Tapping opens the app's launch activity; if there is no launch intent, the
            // notification has no tap action.
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                var flags = PendingIntent.FLAG_UPDATE_CURRENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
                builder.setContentIntent(PendingIntent.getActivity(context, alarm.id.toInt(), it, flags))
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notification = builder.build()
            // From Android O a notification sounds as its channel says, and the compat builder
            // drops the sound; the notification keeps the alert and it is played here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.sound = alert
                // A ringtone that fails to load or play is skipped, and the notification is still
                // posted.
                try {
                    RingtoneManager.getRingtone(context, alert)?.play()
                } catch (e: RuntimeException) {
                }
            }
            // The id truncated to Int is the notification id, so a later ring of the same alarm
            // replaces its earlier notification.
            manager.notify(alarm.id.toInt(), notification)
        }
    }
}
