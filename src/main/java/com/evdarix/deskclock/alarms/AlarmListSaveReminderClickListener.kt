/*
 * Fills the Alarm held by alarmRef from the title, alarm list, repeat, delay, reminder-mode and
 * ringtone subviews, tags it scene type 14 and hands it to onDone. The subviews are only read,
 * never reset, so the editor keeps its inputs after the click.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneAlarmListSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDelaySubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class AlarmListSaveReminderClickListener(
        private val alarmRef: Ref.ObjectRef<Alarm>,
        private val titleSubview: AlarmSceneTitleSubview,
        private val alarmListSubview: AlarmSceneAlarmListSubview,
        private val repeatSubview: AlarmSceneRepeatSwitchSubview,
        private val delaySubview: AlarmSceneDelaySubview,
        private val remindModeSubview: AlarmSceneRemindModeSubview,
        private val ringtoneSubview: AlarmSceneRingtoneSubview,
        private val listener: AlarmActionListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alarmRef.element.sceneType = 14
        alarmRef.element.label = titleSubview.title
        // Only additional is taken from the alarm list subview. Unlike the scene type 9 and 8
        // savers, remark is left untouched, so a previous remark survives.
        alarmRef.element.additional = alarmListSubview.getAdditional()
        alarmRef.element.repeatMode = repeatSubview.repeatMode
        alarmRef.element.weekdays = repeatSubview.weekdays
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.alert = ringtoneSubview.alert
        listener?.onDone(alarmRef.element)
    }
}
