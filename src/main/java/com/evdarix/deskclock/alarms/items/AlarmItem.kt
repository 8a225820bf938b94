/*
 * Wraps an alarm for the adapter, keyed by the alarm's id, with a typed accessor for the alarm.
 */
package com.evdarix.deskclock.alarms.items

import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.provider.Alarm

/** A row of an alarm list: the alarm, with its id as the row's id. */
abstract class AlarmItem(alarm: Alarm) : AdapterBase.ItemWrapper<Alarm>(alarm, alarm.id) {
    val alarm: Alarm
        get() = item
}
