/*
 * Sits between the alarm editor and storage. It writes an alarm through the Alarm helpers and
 * passes it to AlarmStateManager to schedule or cancel. It also keeps the alarm being edited, so
 * that updateAlarm changes that alarm rather than making a new one. Only the selected alarm's id
 * goes into the bundle; on restore, the alarm is read back through the content resolver.
 */
package com.evdarix.deskclock.alarms

import android.app.Fragment
import android.os.Bundle
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm

/**
 * Saves, schedules and deletes the alarms a tab edits, and remembers the selected one across
 * restarts. The host, when it is an AlarmListener.Callback, is told to scroll to a saved alarm.
 */
class AlarmController(
        val fragment: Fragment,
        savedState: Bundle?,
        private val viewController: EmptyViewController?,
        private val host: Fragment?
) {
    private var selectedAlarm: Alarm? = null

    init {
        // A missing bundle or key gives INVALID_ID, so nothing is selected.
        val id = savedState?.getLong(KEY_SELECTED_ALARM_ID, Alarm.INVALID_ID) ?: Alarm.INVALID_ID
        if (id != Alarm.INVALID_ID) {
            selectedAlarm = Alarm.getAlarm(fragment.activity.contentResolver, id)
        }
    }

    fun saveInstance(outState: Bundle?) {
        outState?.putLong(KEY_SELECTED_ALARM_ID, selectedAlarm?.id ?: Alarm.INVALID_ID)
    }

    fun setSelectedAlarm(alarm: Alarm?) {
        selectedAlarm = alarm
    }

    /**
     * Stores the alarm (a new one gets its id, an edited one keeps it) and schedules it for its
     * next ring, or cancels it when it is disabled.
     */
    fun saveAlarm(alarm: Alarm) {
        val context = fragment.activity
        alarm.pinDate(System.currentTimeMillis())
        if (alarm.id == Alarm.INVALID_ID) {
            Alarm.addAlarm(context.contentResolver, alarm)
        } else {
            Alarm.updateAlarm(context.contentResolver, alarm)
        }
        // Runs after the add, so a new alarm already carries its stored id when its fire intent
        // and instance are keyed by it.
        AlarmStateManager.scheduleAlarm(context, alarm)
        (host as? AlarmListener.Callback)?.setPendingScrollId(alarm.id)
    }

    /** The editor's Done: saves the edited alarm. */
    fun onDone(alarm: Alarm) {
        saveAlarm(alarm)
    }

    /** The editor's Delete: cancels and removes the alarm. */
    fun onDelete(alarm: Alarm) {
        val context = fragment.activity
        // The alarm is cancelled before its row is deleted. Clearing a deleted selection means a
        // later updateAlarm builds a new Alarm instead of saving the removed one.
        AlarmStateManager.cancelAlarm(context, alarm.id)
        Alarm.deleteAlarm(context.contentResolver, alarm.id)
        if (selectedAlarm?.id == alarm.id) selectedAlarm = null
        viewController?.showSnackbar(R.string.alarm_deleted)
    }

    /** Sets the time, label and days of the selected alarm, or of a new one, and saves it. */
    fun updateAlarm(hour: Int, minute: Int, label: String, weekdays: Weekdays) {
        val alarm = selectedAlarm ?: Alarm()
        alarm.hour = hour
        alarm.minutes = minute
        alarm.label = label
        alarm.weekdays = weekdays
        // Days given make a weekly alarm; none take a weekly one back to ringing once.
        if (weekdays.isRepeating) {
            // With repeating days, mode 1 is kept and any other mode becomes 2. With no days, mode
            // 1 or 2 becomes 0 and any other mode stays as it is; for example, mode 3 stays 3.
            if (alarm.repeatMode != 1) alarm.repeatMode = 2
        } else if (alarm.repeatMode == 1 || alarm.repeatMode == 2) {
            alarm.repeatMode = 0
        }
        saveAlarm(alarm)
    }

    companion object {
        private const val KEY_SELECTED_ALARM_ID = "selectedAlarmId"
    }
}
