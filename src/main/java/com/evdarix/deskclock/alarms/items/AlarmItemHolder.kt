/*
 * Adapter item for one alarm row. It switches between two layouts according to its expanded flag
 * and passes an on/off change on to the controller.
 */
package com.evdarix.deskclock.alarms.items

import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmController
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

/**
 * An alarm's row, collapsed or expanded. Its controller saves the alarm when the row's switch
 * turns it on or off, and edits and deletes it from the expanded row.
 */
open class AlarmItemHolder(
        alarm: Alarm,
        val alarmInstance: AlarmInstance?,
        val alarmController: AlarmController?
) : AlarmItem(alarm) {
    private var expanded = false

    fun isExpanded(): Boolean = expanded

    fun expand() {
        // Only a real change notifies the adapter, so repeated expand or collapse calls cause no
        // rebinding.
        if (!expanded) {
            expanded = true
            notifyItemChanged()
        }
    }

    fun collapse() {
        if (expanded) {
            expanded = false
            notifyItemChanged()
        }
    }

    /** Turns the alarm on or off and saves it, which schedules or cancels it. */
    fun setAlarmEnabled(enabled: Boolean) {
        // Skips saving when the state is unchanged, so setting the switch to the alarm's own state
        // does not save or reschedule it.
        if (alarm.enabled != enabled) {
            alarm.enabled = enabled
            alarmController?.saveAlarm(alarm)
        }
    }

    override fun getLayoutId(): Int =
            if (expanded) R.layout.alarm_time_expanded else R.layout.alarm_time_collapsed
}
