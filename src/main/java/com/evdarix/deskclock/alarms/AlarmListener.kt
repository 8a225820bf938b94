/*
 * Contracts for hearing that alarms changed and, nested, for a list that takes alarm edits and the
 * id of a saved alarm to scroll to.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.data.Weekdays

/**
 * Told by AlarmStateManager when the stored or scheduled alarms change.
 */
interface AlarmListener {
    fun onAlarmsChanged()

    /** A list of alarms that AlarmController edits: it scrolls to a saved alarm. */
    interface Callback {
        fun setPendingScrollId(id: Long)

        fun onAlarmEdited(hour: Int, minute: Int, label: String, weekdays: Weekdays)
    }
}
