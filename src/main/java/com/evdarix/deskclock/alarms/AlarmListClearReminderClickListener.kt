/*
 * Copies the editor subviews' current values into the Alarm held by alarmRef, stamps scene type 6,
 * resets the delay and reminder-mode subviews, then passes that same mutated Alarm to onDone. The
 * ref is read on every click, so whichever Alarm it holds at that moment is changed in place.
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

internal class AlarmListClearReminderClickListener(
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
        // All writes land on the one object the ref holds. The remark here comes from the alarm
        // list subview's title, since no remark subview is taken.
        alarmRef.element.sceneType = 6
        alarmRef.element.label = titleSubview.title
        alarmRef.element.remark = alarmListSubview.title
        alarmRef.element.repeatMode = repeatSubview.repeatMode
        alarmRef.element.weekdays = repeatSubview.weekdays
        alarmRef.element.delayedReminder = delaySubview.delayReminder
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.additional = alarmListSubview.getAdditional()
        alarmRef.element.alert = ringtoneSubview.alert
        // Reset the delay and reminder mode inputs after copying them
        delaySubview.delayReminder = ""
        // The resets come after every read, so the Alarm keeps the user's delay and reminder mode.
        // They come before onDone, so the listener already sees the cleared subviews.
        remindModeSubview.setReminderMode(1)
        listener?.onDone(alarmRef.element)
    }
}
