/*
 * Represents the single pending ring time of an alarm and stores it in the instances table. The
 * companion reads, replaces and deletes instances by alarm id through a ContentResolver. The
 * cursor constructor reads either plain instance rows or the aliased columns of the joined alarm
 * list.
 */
package com.evdarix.deskclock.provider

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import com.evdarix.deskclock.provider.ClockContract.InstancesColumns

/**
 * The scheduled next ring of an alarm: one row of alarm_instances, kept while the alarm is set
 * with AlarmManager.
 */
class AlarmInstance(var alarmId: Long, var time: Long) {
    /**
     * INVALID_ID until it is read from a row or set from the insert's result.
     */
    var id: Long = Alarm.INVALID_ID

    /**
     * Reads the row the cursor is on; joined means a row of alarms_with_instances, where the
     * instance columns carry their aliases and the alarm id is the row's _id.
     */
    constructor(c: Cursor, joined: Boolean) : this(Alarm.INVALID_ID, 0L) {
        // In a joined row, _id belongs to the alarm, so the instance id and time come from their
        // aliases.
        if (joined) {
            id = c.getLong(c.getColumnIndexOrThrow(InstancesColumns.JOINED_ID))
            alarmId = c.getLong(c.getColumnIndexOrThrow(ClockContract.AlarmsColumns.ID))
            time = c.getLong(c.getColumnIndexOrThrow(InstancesColumns.JOINED_TIME))
        } else {
            id = c.getLong(c.getColumnIndexOrThrow(InstancesColumns.ID))
            alarmId = c.getLong(c.getColumnIndexOrThrow(InstancesColumns.ALARM_ID))
            time = c.getLong(c.getColumnIndexOrThrow(InstancesColumns.TIME))
        }
    }

    override fun toString(): String = "AlarmInstance{id=$id, alarmId=$alarmId, time=$time}"

    companion object {
        /** The instance of an alarm, or null when it is not scheduled. */
        @JvmStatic
        fun getInstance(cr: ContentResolver, alarmId: Long): AlarmInstance? {
            cr.query(ClockContract.INSTANCES_URI, null, "${InstancesColumns.ALARM_ID}=?",
                    arrayOf(alarmId.toString()), null)?.use {
                // alarm_id is UNIQUE, so at most one row can match.
                return if (it.moveToFirst()) AlarmInstance(it, false) else null
            }
            return null
        }

        /** Replaces the alarm's instance with one at the given time. */
        @JvmStatic
        fun setInstance(cr: ContentResolver, alarmId: Long, time: Long): AlarmInstance {
            // Clearing first keeps the UNIQUE alarm_id column from rejecting the insert.
            deleteInstance(cr, alarmId)
            val values = ContentValues()
            values.put(InstancesColumns.ALARM_ID, alarmId)
            values.put(InstancesColumns.TIME, time)
            val instance = AlarmInstance(alarmId, time)
            // A failed insert yields a null URI and the !! throws, by which point the old instance
            // is already gone.
            instance.id = ContentUris.parseId(cr.insert(ClockContract.INSTANCES_URI, values)!!)
            return instance
        }

        @JvmStatic
        fun deleteInstance(cr: ContentResolver, alarmId: Long) {
            // Deletes nothing, without error, when the alarm has no instance.
            cr.delete(ClockContract.INSTANCES_URI, "${InstancesColumns.ALARM_ID}=?",
                    arrayOf(alarmId.toString()))
        }
    }
}
