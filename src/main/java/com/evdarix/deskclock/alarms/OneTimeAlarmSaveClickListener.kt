/*
 * Saves a dated alarm with repetition cleared. The Alarm held by alarmRef is stamped scene type
 * 16, filled from the title, time, date, advance, delay, reminder-mode and ringtone subviews, and
 * passed to onDone.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneAdvanceSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDelaySubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class OneTimeAlarmSaveClickListener(
        private val alarmRef: Ref.ObjectRef<Alarm>,
        private val titleSubview: AlarmSceneTitleSubview,
        private val timeSubview: AlarmSceneTimeSubview,
        private val dateSubview: AlarmSceneDateSubview,
        private val advanceSubview: AlarmSceneAdvanceSubview,
        private val delaySubview: AlarmSceneDelaySubview,
        private val remindModeSubview: AlarmSceneRemindModeSubview,
        private val ringtoneSubview: AlarmSceneRingtoneSubview,
        private val listener: AlarmActionListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alarmRef.element.sceneType = 16
        alarmRef.element.label = titleSubview.title
        alarmRef.element.hour = timeSubview.hour
        alarmRef.element.minutes = timeSubview.min
        // The calendar is read once so startTime and endTime get the same value.
        val calendar = dateSubview.dateCalendar
        alarmRef.element.endTime = calendar.timeInMillis
        alarmRef.element.startTime = calendar.timeInMillis
        // No repeat subview is taken. repeatMode is forced to 0 and weekdays to Weekdays.NONE on
        // every click, so any repeat setting already on the Alarm is overwritten rather than kept.
        alarmRef.element.repeatMode = 0
        alarmRef.element.weekdays = Weekdays.NONE
        // The early, delayed and reminder-mode values come from their subviews at click time.
        // remark and additional are not assigned and keep their previous values.
        alarmRef.element.earlyReminder = advanceSubview.getEarlyReminder()
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.alert = ringtoneSubview.alert
        // onDone gets the same instance the ref holds, with all of the writes above already
        // applied.
        listener?.onDone(alarmRef.element)
    }
}
