/*
 * Stores a fully specified alarm. Nine subviews (title, remark, time, date, repeat, ringtone,
 * advance, delay, reminder mode) are read once per click into the Alarm held by alarmRef, which is
 * stamped scene type 2 and handed to onDone.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneAdvanceSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDelaySubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemarkSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class FullAlarmSaveClickListener(
        private val alarmRef: Ref.ObjectRef<Alarm>,
        private val titleSubview: AlarmSceneTitleSubview,
        private val remarkSubview: AlarmSceneRemarkSubview,
        private val timeSubview: AlarmSceneTimeSubview,
        private val dateSubview: AlarmSceneDateSubview,
        private val repeatSubview: AlarmSceneRepeatSwitchSubview,
        private val ringtoneSubview: AlarmSceneRingtoneSubview,
        private val advanceSubview: AlarmSceneAdvanceSubview,
        private val delaySubview: AlarmSceneDelaySubview,
        private val remindModeSubview: AlarmSceneRemindModeSubview,
        private val listener: AlarmActionListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alarmRef.element.sceneType = 2
        alarmRef.element.label = titleSubview.title
        alarmRef.element.remark = remarkSubview.title
        // The time of day is stored in hour and minutes from the time subview, separately from the
        // millisecond startTime taken from the date subview's calendar.
        alarmRef.element.hour = timeSubview.hour
        alarmRef.element.minutes = timeSubview.min
        // The calendar is read once so startTime and endTime get the same value.
        val calendar = dateSubview.dateCalendar
        // Both ends get the same instant, so the stored range has zero length. For example, a
        // calendar at 1,700,000,000,000 ms gives startTime == endTime == 1,700,000,000,000.
        alarmRef.element.endTime = calendar.timeInMillis
        alarmRef.element.startTime = calendar.timeInMillis
        alarmRef.element.repeatMode = repeatSubview.repeatMode
        alarmRef.element.weekdays = repeatSubview.weekdays
        alarmRef.element.alert = ringtoneSubview.alert
        // Among these listeners, earlyReminder is written only here and by the one-time saver. The
        // list-scene savers leave it as the Alarm already had it.
        alarmRef.element.earlyReminder = advanceSubview.getEarlyReminder()
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        listener?.onDone(alarmRef.element)
    }
}
