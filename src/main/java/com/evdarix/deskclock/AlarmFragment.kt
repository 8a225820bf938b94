/*
 * Subclasses provide an AlarmUpdater as an abstract property; its single update method takes the
 * alarm and the two boolean flags popToast and minorUpdate.
 */
package com.evdarix.deskclock

import android.app.Fragment
import com.evdarix.deskclock.provider.Alarm

/**
 * A fragment that edits alarms: DeskClock.updateAlarm hands it an alarm to save through its
 * alarmUpdater.
 */
abstract class AlarmFragment : Fragment() {
    abstract val alarmUpdater: AlarmUpdater

    interface AlarmUpdater {
        fun update(alarm: Alarm, popToast: Boolean, minorUpdate: Boolean)
    }
}
