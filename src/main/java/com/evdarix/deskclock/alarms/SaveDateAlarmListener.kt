/*
 * Saves the date-based alarm form. On each click it copies the current values of the title,
 * repeat, reminder, time, date, toggle, auto-operation and ringtone subviews into the Alarm held
 * by alarmRef, then passes that same Alarm to onDone. The Alarm is edited in place, so anything
 * else holding it sees the new values even when no listener is set.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.alarms.subview.AlarmSceneAutoOperationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneSwitchSettingSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.provider.Alarm

import kotlin.jvm.internal.Ref

internal class SaveDateAlarmListener(
    private val alarmRef: Ref.ObjectRef<Alarm>,
    private val titleSubview: AlarmSceneTitleSubview,
    private val repeatSwitchSubview: AlarmSceneRepeatSwitchSubview,
    private val remindModeSubview: AlarmSceneRemindModeSubview,
    private val timeSubview: AlarmSceneTimeSubview,
    private val dateSubview: AlarmSceneDateSubview,
    private val switchSettingSubview: AlarmSceneSwitchSettingSubview,
    private val autoOperationSubview: AlarmSceneAutoOperationSubview,
    private val ringtoneSubview: AlarmSceneRingtoneSubview,
    private val listener: AlarmActionListener?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The scene type is written unconditionally, so every save through this handler sets it to
        // 11, whatever it held before.
        alarmRef.element.sceneType = 11
        alarmRef.element.label = titleSubview.title
        alarmRef.element.repeatMode = repeatSwitchSubview.repeatMode
        alarmRef.element.weekdays = repeatSwitchSubview.weekdays
        alarmRef.element.reminderMode = remindModeSubview.getReminderMode()
        alarmRef.element.hour = timeSubview.hour
        alarmRef.element.minutes = timeSubview.min
        val date = dateSubview.dateCalendar

        // Start and end both take the single instant from the date calendar, so this alarm stores
        // a point in time rather than a range.
        alarmRef.element.startTime = date.timeInMillis
        alarmRef.element.endTime = date.timeInMillis
        // Builds one string of the form
        // wifi:<wifiBitSet>,air:<airBitSet>,bluetooth:<bluetoothBitSet>,auto:<autoBit>, with each
        // value in its string form. Whatever reads additional depends on these keys and this
        // order.
        val extra = "wifi:${switchSettingSubview.wifiBitSet}," +
                "air:${switchSettingSubview.airBitSet}," +
                "bluetooth:${switchSettingSubview.bluetoothBitSet}," +
                "auto:${autoOperationSubview.getAutoBit()}"
        alarmRef.element.additional = extra
        alarmRef.element.alert = ringtoneSubview.alert
        listener?.onDone(alarmRef.element)
    }

}
