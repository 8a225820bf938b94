/*
 * Shared names for the provider and its SQLite schema: content URIs under one authority, table
 * names and column names. Alarm, AlarmInstance, ClockProvider and ClockDatabaseHelper all build
 * their SQL and URIs from these, so a rename here reaches every one of them.
 */
package com.evdarix.deskclock.provider

import android.net.Uri
import android.provider.BaseColumns

/**
 * Names of the alarm store: the content URIs of ClockProvider and the columns of its tables.
 */
object ClockContract {
    /**
     * ClockProvider's UriMatcher registers its paths under this same authority.
     */
    const val AUTHORITY = "com.evdarix.deskclock.provider"

    @JvmField
    val ALARMS_URI: Uri = Uri.parse("content://$AUTHORITY/alarms")

    @JvmField
    val INSTANCES_URI: Uri = Uri.parse("content://$AUTHORITY/instances")

    /** Every alarm with its scheduled instance, if it has one (a left join). */
    @JvmField
    val ALARMS_WITH_INSTANCES_URI: Uri = Uri.parse("content://$AUTHORITY/alarms_with_instances")

    const val ALARMS_TABLE = "alarms"
    /**
     * The instances URI path is "instances", but the table is named alarm_instances.
     */
    const val INSTANCES_TABLE = "alarm_instances"

    object AlarmsColumns {
        /**
         * Android's _id column name, which ClockProvider's single-row URIs match on.
         */
        const val ID = BaseColumns._ID
        const val SCENE_TYPE = "scene_type"
        const val LABEL = "label"
        const val REMARK = "remark"
        const val HOUR = "hour"
        const val MINUTES = "minutes"
        const val START_TIME = "start_time"
        const val END_TIME = "end_time"
        const val ALL_DAY = "all_day"
        const val REPEAT_MODE = "repeat_mode"
        const val WEEKDAYS = "weekdays"
        const val EARLY_REMINDER = "early_reminder"
        const val DELAYED_REMINDER = "delayed_reminder"
        const val REMINDER_MODE = "reminder_mode"
        const val ALERT = "alert"
        const val ADDITIONAL = "additional"
        const val ENABLED = "enabled"
        const val UUID = "uuid"
    }

    object InstancesColumns {
        const val ID = BaseColumns._ID
        /**
         * One row per alarm: the schema makes this column UNIQUE and cascades deletes from the
         * alarm.
         */
        const val ALARM_ID = "alarm_id"
        const val TIME = "time"
        /** Aliases of the instance columns in the joined alarms_with_instances rows. */
        const val JOINED_ID = "instance_id"
        const val JOINED_TIME = "instance_time"
    }
}
