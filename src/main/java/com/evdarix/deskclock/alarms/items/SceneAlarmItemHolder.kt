/*
 * Scene alarm item that uses the scene layout when collapsed and the common expanded layout when
 * open. It carries the time from which its next ring is counted.
 */
package com.evdarix.deskclock.alarms.items

import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmController
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

/** A scene alarm's row: collapsed it shows the scene and the alarm's next ring after now. */
class SceneAlarmItemHolder(
        alarm: Alarm,
        val now: Long,
        alarmInstance: AlarmInstance?,
        alarmController: AlarmController?
) : AlarmItemHolder(alarm, alarmInstance, alarmController) {

    override fun getLayoutId(): Int =
            if (isExpanded()) R.layout.alarm_time_expanded else R.layout.alarm_time_scene
}
