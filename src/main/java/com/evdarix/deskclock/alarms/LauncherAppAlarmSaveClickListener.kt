/*
 * Saves an alarm whose additional value comes from the launcher app subview. The Alarm held by
 * alarmRef receives title, repeat, time, date, app and ringtone values, is stamped scene type 12,
 * and is then passed to onDone.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneLauncherAppSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class LauncherAppAlarmSaveClickListener(
        private val alarmRef: Ref.ObjectRef<Alarm>,
        private val titleSubview: AlarmSceneTitleSubview,
        private val repeatSubview: AlarmSceneRepeatSwitchSubview,
        private val timeSubview: AlarmSceneTimeSubview,
        private val dateSubview: AlarmSceneDateSubview,
        private val launcherAppSubview: AlarmSceneLauncherAppSubview,
        private val ringtoneSubview: AlarmSceneRingtoneSubview,
        private val listener: AlarmActionListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alarmRef.element.sceneType = 12
        alarmRef.element.label = titleSubview.title
        alarmRef.element.repeatMode = repeatSubview.repeatMode
        alarmRef.element.weekdays = repeatSubview.weekdays
        // hour and minutes are written before the date fields. Each is a separate field, so this
        // order has no effect on the result.
        alarmRef.element.hour = timeSubview.hour
        alarmRef.element.minutes = timeSubview.min
        // The calendar is read once so startTime and endTime get the same value.
        val calendar = dateSubview.dateCalendar
        alarmRef.element.endTime = calendar.timeInMillis
        alarmRef.element.startTime = calendar.timeInMillis
        // additional is read as a property of the launcher app subview and replaces any value the
        // Alarm carried.
        alarmRef.element.additional = launcherAppSubview.additional
        alarmRef.element.alert = ringtoneSubview.alert
        // delayedReminder, reminderMode, earlyReminder and remark are not written here, so they
        // keep whatever the Alarm already held when onDone sees it.
        listener?.onDone(alarmRef.element)
    }
}
