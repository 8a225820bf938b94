/*
 * Creates and opens the SQLite file behind ClockProvider. onConfigure turns foreign keys on for
 * each connection before onCreate or any query runs, and the instances table relies on this to
 * disappear with its alarm. Column defaults mirror Alarm's field defaults, so rows inserted with
 * few values still read back without nulls; the exception is alert, which may be NULL.
 */
package com.evdarix.deskclock.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.evdarix.deskclock.provider.ClockContract.AlarmsColumns
import com.evdarix.deskclock.provider.ClockContract.InstancesColumns

/**
 * The alarm database: one row per alarm, and one instance row per alarm that is scheduled.
 */
internal class ClockDatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    override fun onConfigure(db: SQLiteDatabase) {
        // SQLite leaves foreign keys off per connection by default, so without this the ON DELETE
        // CASCADE below would never fire.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted alarm, so a stale id cannot
        // reach a newer alarm.
        db.execSQL("CREATE TABLE ${ClockContract.ALARMS_TABLE} (" +
                "${AlarmsColumns.ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "${AlarmsColumns.SCENE_TYPE} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.LABEL} TEXT NOT NULL DEFAULT '', " +
                "${AlarmsColumns.REMARK} TEXT NOT NULL DEFAULT '', " +
                "${AlarmsColumns.HOUR} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.MINUTES} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.START_TIME} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.END_TIME} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.ALL_DAY} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.REPEAT_MODE} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.WEEKDAYS} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.EARLY_REMINDER} TEXT NOT NULL DEFAULT '', " +
                "${AlarmsColumns.DELAYED_REMINDER} TEXT NOT NULL DEFAULT '', " +
                "${AlarmsColumns.REMINDER_MODE} INTEGER NOT NULL DEFAULT 0, " +
                "${AlarmsColumns.ALERT} TEXT, " +
                "${AlarmsColumns.ADDITIONAL} TEXT NOT NULL DEFAULT '', " +
                "${AlarmsColumns.ENABLED} INTEGER NOT NULL DEFAULT 1, " +
                "${AlarmsColumns.UUID} TEXT NOT NULL DEFAULT '')")
        // UNIQUE on alarm_id allows one instance per alarm, and CASCADE removes the instance when
        // its alarm row is deleted.
        db.execSQL("CREATE TABLE ${ClockContract.INSTANCES_TABLE} (" +
                "${InstancesColumns.ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "${InstancesColumns.ALARM_ID} INTEGER NOT NULL UNIQUE REFERENCES " +
                "${ClockContract.ALARMS_TABLE}(${AlarmsColumns.ID}) ON DELETE CASCADE, " +
                "${InstancesColumns.TIME} INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DATABASE_NAME = "alarms.db"
        private const val VERSION = 1
    }
}
