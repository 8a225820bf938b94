/*
 * Saves the time-range alarm form. A range that the subview flags as wrong is refused with a tip
 * dialog. Otherwise it copies the title, remark, repeat, early-reminder and range bounds into the
 * Alarm in alarmRef and marks it scene type 1. It then sets hour and minutes from the all-day flag
 * or from the start time, and passes the Alarm to onDone.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.AlarmSceneNotificationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemarkSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatChoiceSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.AlarmDialogs

import kotlin.jvm.internal.Ref

internal class SaveTimeRangeAlarmListener(
    private val timeRangeSubview: SetAlarmTimeRangeSubView,
    private val layout: SetAlarmLayout,
    private val alarmRef: Ref.ObjectRef<Alarm>,
    private val titleSubview: AlarmSceneTitleSubview,
    private val remarkSubview: AlarmSceneRemarkSubview,
    private val repeatChoiceSubview: AlarmSceneRepeatChoiceSubview,
    private val notificationSubview: AlarmSceneNotificationSubview,
    private val listener: AlarmActionListener?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The check runs before any write, so a rejected range leaves the Alarm untouched and
        // onDone is not called.
        if (timeRangeSubview.incorrectTime) {
            val dlgTips = layout.resources.getString(R.string.set_alarm_wrong_time_range_dlg_tips)
            AlarmDialogs.showAlertDialog(layout.context, dlgTips)
            return
        }

        alarmRef.element.label = titleSubview.title
        alarmRef.element.remark = remarkSubview.title
        alarmRef.element.repeatMode = repeatChoiceSubview.getRepeatMode()
        alarmRef.element.weekdays = repeatChoiceSubview.weekdays
        alarmRef.element.earlyReminder = notificationSubview.earlyRemind
        val start = timeRangeSubview.getStartCalendar()
        val end = timeRangeSubview.getEndCalendar()
        alarmRef.element.startTime = start.timeInMillis
        alarmRef.element.endTime = end.timeInMillis
        alarmRef.element.sceneType = 1

        // All-day alarms get a fixed trigger time of 9:00 instead of the start calendar's clock
        // time.
        if (timeRangeSubview.getAllDay()) {
            alarmRef.element.setAllDay(true)
            alarmRef.element.hour = 9
            alarmRef.element.minutes = 0
            // An all-day range ending on its start day is extended to the next day
            if (CalendarUtils.isSameDay(start, end)) {
                // Example: if start and end both fall on the 14th, the end moves to the 15th. The
                // calendar returned by getEndCalendar is changed in place.
                CalendarUtils.setDayOfMonth(end, CalendarUtils.getDayOfMonth(end) + 1)
                // endTime was copied from end before the shift, so it must be written again or the
                // extension would be lost.
                alarmRef.element.endTime = end.timeInMillis
            }
        } else {
            alarmRef.element.setAllDay(false)
            // Timed ranges trigger at the start's clock time; for example, a range starting at
            // 14:30 gives hour 14 and minutes 30.
            alarmRef.element.hour = CalendarUtils.getHour(start)
            alarmRef.element.minutes = CalendarUtils.getMinute(start)
        }
        listener?.onDone(alarmRef.element)
    }
}
