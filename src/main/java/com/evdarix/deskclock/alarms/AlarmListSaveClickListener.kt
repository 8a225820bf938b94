/*
 * Writes the editor subviews' values into the Alarm held by alarmRef, stamps scene type 9 and
 * passes the mutated object to onDone. The alarm list subview supplies two fields: its title
 * becomes remark and getAdditional() becomes additional.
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

internal class AlarmListSaveClickListener(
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
        // Each click overwrites the same Alarm in place, so repeated clicks resend one object
        // carrying the latest subview values rather than a fresh copy.
        alarmRef.element.sceneType = 9
        alarmRef.element.label = titleSubview.title
        alarmRef.element.remark = alarmListSubview.title
        alarmRef.element.additional = alarmListSubview.getAdditional()
        alarmRef.element.repeatMode = repeatSubview.repeatMode
        alarmRef.element.weekdays = repeatSubview.weekdays
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.alert = ringtoneSubview.alert
        // A null listener leaves the Alarm updated but unreported.
        listener?.onDone(alarmRef.element)
    }
}
