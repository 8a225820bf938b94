/*
 * Saves the delay alarm form. It sets scene type 10 on the Alarm in alarmRef, copies the title,
 * time, repeat, delayed-reminder, reminder-mode and ringtone values from their subviews, and
 * passes the edited Alarm to onDone.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneDelaySubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class SaveDelayAlarmListener(
    private val alarmRef: Ref.ObjectRef<Alarm>,
    private val titleSubview: AlarmSceneTitleSubview,
    private val timeSubview: AlarmSceneTimeSubview,
    private val repeatSwitchSubview: AlarmSceneRepeatSwitchSubview,
    private val delaySubview: AlarmSceneDelaySubview,
    private val remindModeSubview: AlarmSceneRemindModeSubview,
    private val ringtoneSubview: AlarmSceneRingtoneSubview,
    private val listener: AlarmActionListener?
) : View.OnClickListener {

    override fun onClick(v: View) {
        alarmRef.element.sceneType =
            10

        alarmRef.element.label = titleSubview.title
        alarmRef.element.hour = timeSubview.hour
        alarmRef.element.minutes = timeSubview.min
        alarmRef.element.repeatMode = repeatSwitchSubview.repeatMode
        alarmRef.element.weekdays = repeatSwitchSubview.weekdays
        // No start time, end time or additional string is written here, so those keep whatever
        // values the Alarm already had.
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.alert = ringtoneSubview.alert
        // With a null listener the Alarm is still changed in place, but nothing is reported.
        listener?.onDone(alarmRef.element)
    }
}
