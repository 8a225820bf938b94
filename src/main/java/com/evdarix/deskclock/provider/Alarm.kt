/*
 * Models one alarm row and works out when the alarm should next notify. The cursor constructor
 * maps a plain or joined row into fields, createContentValues maps them back, and the companion's
 * helpers move alarms through ClockProvider with a ContentResolver. getNextAlarmTime scans day by
 * day: it asks occursOn whether a day rings, then combines each time from ringMinutes with each
 * offset from offsets. A one-time alarm with no startTime matches no day, so getNextAlarmTime
 * gives -1 for it until pinDate has set its day.
 */
package com.evdarix.deskclock.provider

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.CursorLoader
import android.database.Cursor
import android.net.Uri
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.ClockContract.AlarmsColumns
import com.evdarix.deskclock.provider.ClockContract.InstancesColumns
import java.util.Calendar

/**
 * A stored alarm (a scene alarm made in the editor), one row of the alarms table.
 *
 * When it rings: at hour:minutes, or at each "H:mm" time that additional lists (the list scenes),
 * on the days repeatMode gives: 0 once, on the day of startTime (or the next hour:minutes when it
 * has no date); 1 and 2 on the days in weekdays (every day when none is set); 3 monthly and 4
 * yearly on the day of startTime. A repeating alarm starts on the day of startTime when it has one.
 * earlyReminder lists minutes to ring before each time as well, and delayedReminder the minutes
 * after it to ring again.
 */
class Alarm() {
    /**
     * INVALID_ID until addAlarm stores the row and reads back its id.
     */
    var id: Long = INVALID_ID
    var sceneType: Int = 0
    var label: String = ""
    var remark: String = ""
    var hour: Int = 0
    var minutes: Int = 0
    /**
     * A millisecond timestamp whose local day is the first ring day; 0 or below means no date.
     */
    var startTime: Long = 0L
    /**
     * Only one-time alarms use this, as the last day of the span; a value before startTime shrinks
     * the span to the start day.
     */
    var endTime: Long = 0L
    private var allDay: Boolean = false
    /**
     * Only 0, 3 and 4 get their own rules in occursOn; every other value falls through to the
     * weekday check.
     */
    var repeatMode: Int = 0
    var weekdays: Weekdays? = Weekdays.NONE
    /**
     * Comma-separated minutes before each ring time, e.g. "5,10"; entries that are not positive
     * whole numbers are skipped.
     */
    var earlyReminder: String = ""
    /**
     * A single count of minutes; anything that does not parse as a positive integer adds no
     * delayed notification.
     */
    var delayedReminder: String = ""
    var reminderMode: Int = 0
    var alert: Uri? = null
    /**
     * Comma-separated "H:mm" or "HH:mm" times; when none of them parse, hour:minutes is the only
     * ring time.
     */
    var additional: String = ""
    var enabled: Boolean = true
    var uuid: String = ""
    /** The id of the instance row read with this alarm from a joined cursor, or INVALID_ID. */
    private var instanceId: Long = INVALID_ID

    /** Reads the row the cursor is on, from the alarms table or the joined alarms_with_instances. */
    constructor(c: Cursor) : this() {
        // getColumnIndexOrThrow turns any missing alarm column into an IllegalArgumentException,
        // so a projection must include every QUERY_COLUMNS entry.
        id = c.getLong(c.getColumnIndexOrThrow(AlarmsColumns.ID))
        sceneType = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.SCENE_TYPE))
        label = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.LABEL)) ?: ""
        remark = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.REMARK)) ?: ""
        hour = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.HOUR))
        minutes = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.MINUTES))
        startTime = c.getLong(c.getColumnIndexOrThrow(AlarmsColumns.START_TIME))
        endTime = c.getLong(c.getColumnIndexOrThrow(AlarmsColumns.END_TIME))
        allDay = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.ALL_DAY)) != 0
        repeatMode = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.REPEAT_MODE))
        weekdays = Weekdays.fromBits(c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.WEEKDAYS)))
        earlyReminder = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.EARLY_REMINDER)) ?: ""
        delayedReminder = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.DELAYED_REMINDER)) ?: ""
        reminderMode = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.REMINDER_MODE))
        val alertIndex = c.getColumnIndexOrThrow(AlarmsColumns.ALERT)
        // A NULL column leaves alert null instead of passing the value to Uri.parse.
        alert = if (c.isNull(alertIndex)) null else Uri.parse(c.getString(alertIndex))
        additional = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.ADDITIONAL)) ?: ""
        enabled = c.getInt(c.getColumnIndexOrThrow(AlarmsColumns.ENABLED)) != 0
        uuid = c.getString(c.getColumnIndexOrThrow(AlarmsColumns.UUID)) ?: ""
        // getColumnIndex returns -1 when the cursor has no instance alias, as in plain
        // alarms-table queries, and instanceId then stays INVALID_ID.
        val instanceIndex = c.getColumnIndex(InstancesColumns.JOINED_ID)
        // In the left join, an alarm with no instance has NULL here, and that case is skipped too.
        if (instanceIndex >= 0 && !c.isNull(instanceIndex)) {
            instanceId = c.getLong(instanceIndex)
        }
    }

    fun isAllDay(): Boolean = allDay

    fun setAllDay(allDay: Boolean) {
        this.allDay = allDay
    }

    /** True when the joined row this alarm was read from carries a scheduled instance. */
    fun hasInstance(): Boolean = instanceId != INVALID_ID

    /** True if the alarm rings on the day that contains timeMillis. */
    fun occursOn(timeMillis: Long): Boolean {
        val day = startOfDay(timeMillis)
        // A one-time alarm rings on every day from startTime's day through endTime's day; e.g. a
        // start on Monday at 09:00 with an end on Wednesday gives Monday, Tuesday and Wednesday.
        if (repeatMode == 0) {
            // Without a date it matches no day; pinDate gives it one.
            if (startTime <= 0L) return false
            // A schedule spans every day from its start to its end.
            return day >= startOfDay(startTime) && day <= startOfDay(maxOf(startTime, endTime))
        }
        // A repeating alarm never rings before the day of its startTime.
        if (startTime > 0L && day < startOfDay(startTime)) return false
        val date = calendarAt(day)
        val start = calendarAt(if (startTime > 0L) startTime else day)
        return when (repeatMode) {
            // Monthly: the same day of the month as the start; e.g. a start on the 15th rings
            // every 15th, while a start on the 31st skips the shorter months.
            3 -> date.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)
            // Yearly: the same day and month, so a start on 29 February matches only in leap
            // years.
            4 -> date.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH) &&
                    date.get(Calendar.MONTH) == start.get(Calendar.MONTH)
            else -> {
                val days = weekdays ?: Weekdays.NONE
                // Modes 1, 2 and any other value: an empty set rings every day, otherwise the
                // day's DAY_OF_WEEK must be in the set.
                !days.isRepeating || days.isBitOn(date.get(Calendar.DAY_OF_WEEK))
            }
        }
    }

    /** The times of day it rings, as minutes of the day. */
    private fun ringMinutes(): List<Int> {
        // Each trimmed entry must wholly match H:mm or HH:mm; e.g. "7:30, 21:05" gives [450,
        // 1265], and "7.30" is dropped.
        val times = additional.split(",").mapNotNull {
            val match = TIME_OF_DAY.matchEntire(it.trim())
            match?.let { m -> m.groupValues[1].toInt() * 60 + m.groupValues[2].toInt() }
        }
        return if (times.isEmpty()) listOf(hour * 60 + minutes) else times
    }

    /** Offsets in ms from each ring time at which it notifies: on time, early and delayed. */
    private fun offsets(): List<Long> {
        val offsets = mutableListOf(0L)
        // Early minutes become negative offsets; e.g. "10,5" adds -600000 and -300000 ms.
        earlyReminder.split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it > 0 }
                .forEach { offsets.add(-it * MINUTE) }
        // Only one delayed value is read: "15" adds 900000 ms, while "5,10" fails toIntOrNull and
        // adds none.
        delayedReminder.trim().toIntOrNull()?.let { if (it > 0) offsets.add(it * MINUTE) }
        return offsets
    }

    /**
     * The first time after now at which this alarm notifies, or -1 if it never will again.
     * Disabled alarms never do.
     */
    fun getNextAlarmTime(now: Long): Long {
        if (!enabled) return -1L
        val offsets = offsets()
        // offsets always holds 0, so the !! cannot fail, and earliest is either 0 or the most
        // negative early offset.
        val earliest = offsets.minOrNull()!!
        val ringMinutes = ringMinutes()
        var best = -1L
        // Early reminders may fall on an earlier day than their ring time, so the search starts
        // as many days back as the earliest offset reaches.
        val day = calendarAt(startOfDay(now + earliest))
        // Starting one day further back also catches the delayed reminders of the previous day's
        // rings; e.g. a 23:50 ring with a 30-minute delay notifies at 00:20, which is after a now
        // of 00:10.
        day.add(Calendar.DAY_OF_MONTH, -1)
        // At most SEARCH_DAYS + 1 days are scanned, so an alarm with no ringing day in that span
        // gets -1.
        for (i in 0..SEARCH_DAYS) {
            val dayStart = day.timeInMillis
            // The loop stops once this day's earliest possible notification is later than the best
            // found, since later days can only be later still.
            if (best != -1L && dayStart + earliest > best) break
            if (occursOn(dayStart)) {
                for (minute in ringMinutes) {
                    // Setting HOUR_OF_DAY and MINUTE on the day's calendar, rather than adding
                    // minutes to dayStart, gives the local wall-clock time even on days that are
                    // not 24 hours long.
                    val ring = calendarAt(dayStart)
                    ring.set(Calendar.HOUR_OF_DAY, minute / 60)
                    ring.set(Calendar.MINUTE, minute % 60)
                    for (offset in offsets) {
                        val time = ring.timeInMillis + offset
                        // The time must be strictly after now, so a notification due at exactly
                        // now is not returned.
                        if (time > now && (best == -1L || time < best)) best = time
                    }
                }
            }
            // Adding a calendar day rather than 24 hours keeps dayStart on local midnight across
            // daylight-saving changes.
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return best
    }

    /** A one-time alarm with no date gets the day of its next ring time, so it rings once. */
    fun pinDate(now: Long) {
        // Repeating alarms, and alarms that already have a startTime, are left alone.
        if (repeatMode != 0 || startTime > 0L) return
        val ring = calendarAt(now)
        ring.set(Calendar.HOUR_OF_DAY, hour)
        ring.set(Calendar.MINUTE, minutes)
        ring.set(Calendar.SECOND, 0)
        ring.set(Calendar.MILLISECOND, 0)
        // A time already reached moves to tomorrow; e.g. 07:00 with now at 08:00 pins tomorrow,
        // and a ring time equal to now counts as reached.
        if (ring.timeInMillis <= now) ring.add(Calendar.DAY_OF_MONTH, 1)
        startTime = startOfDay(ring.timeInMillis)
        endTime = startTime
    }

    override fun toString(): String {
        return "Alarm{id=$id, sceneType=$sceneType, label=$label, $hour:$minutes, " +
                "repeatMode=$repeatMode, weekdays=$weekdays, startTime=$startTime, enabled=$enabled}"
    }

    companion object {
        const val INVALID_ID = -1L
        private const val MINUTE = 60_000L
        /** Yearly alarms need at most a year to come round again. */
        private const val SEARCH_DAYS = 400
        /**
         * Minutes need two digits, so "7:5" does not match.
         */
        private val TIME_OF_DAY = Regex("(\\d{1,2}):(\\d{2})")

        /**
         * The cursor constructor reads each of these columns by name, and ClockProvider builds its
         * joined projection from this list.
         */
        internal val QUERY_COLUMNS = arrayOf(AlarmsColumns.ID, AlarmsColumns.SCENE_TYPE,
                AlarmsColumns.LABEL, AlarmsColumns.REMARK, AlarmsColumns.HOUR, AlarmsColumns.MINUTES,
                AlarmsColumns.START_TIME, AlarmsColumns.END_TIME, AlarmsColumns.ALL_DAY,
                AlarmsColumns.REPEAT_MODE, AlarmsColumns.WEEKDAYS, AlarmsColumns.EARLY_REMINDER,
                AlarmsColumns.DELAYED_REMINDER, AlarmsColumns.REMINDER_MODE, AlarmsColumns.ALERT,
                AlarmsColumns.ADDITIONAL, AlarmsColumns.ENABLED, AlarmsColumns.UUID)

        private const val SORT_ORDER = "${AlarmsColumns.HOUR}, ${AlarmsColumns.MINUTES}, ${AlarmsColumns.ID}"

        /** Loads every alarm with its scheduled instance, for the lists. */
        @JvmStatic
        fun getAlarmsCursorLoader(context: Context): CursorLoader {
            // A null projection lets ClockProvider supply its aliased joined columns, which the
            // cursor constructor reads into instanceId.
            return CursorLoader(context, ClockContract.ALARMS_WITH_INSTANCES_URI, null, null, null,
                    SORT_ORDER)
        }

        @JvmStatic
        fun getContentUri(id: Long): Uri = ContentUris.withAppendedId(ClockContract.ALARMS_URI, id)

        @JvmStatic
        fun getAlarm(cr: ContentResolver, id: Long): Alarm? {
            // A missing cursor and a cursor with no row both give null; use closes the cursor
            // before returning.
            cr.query(getContentUri(id), QUERY_COLUMNS, null, null, null)?.use {
                return if (it.moveToFirst()) Alarm(it) else null
            }
            return null
        }

        @JvmStatic
        fun getAlarms(cr: ContentResolver): List<Alarm> {
            val alarms = ArrayList<Alarm>()
            cr.query(ClockContract.ALARMS_URI, QUERY_COLUMNS, null, null, SORT_ORDER)?.use {
                while (it.moveToNext()) alarms.add(Alarm(it))
            }
            return alarms
        }

        /** Stores a new alarm and gives it its id. */
        @JvmStatic
        fun addAlarm(cr: ContentResolver, alarm: Alarm): Alarm {
            // If insert gives null, the !! throws NullPointerException and the alarm keeps its old
            // id.
            val uri = cr.insert(ClockContract.ALARMS_URI, createContentValues(alarm))
            alarm.id = ContentUris.parseId(uri!!)
            return alarm
        }

        @JvmStatic
        fun updateAlarm(cr: ContentResolver, alarm: Alarm): Boolean {
            return cr.update(getContentUri(alarm.id), createContentValues(alarm), null, null) == 1
        }

        @JvmStatic
        fun deleteAlarm(cr: ContentResolver, id: Long): Boolean {
            // The alarm's instance row is deleted with it through the ON DELETE CASCADE foreign
            // key.
            return cr.delete(getContentUri(id), null, null) == 1
        }

        /**
         * The id is left out, so the same values serve an insert, where SQLite assigns the id, and
         * an update, where the URI names the row.
         */
        private fun createContentValues(alarm: Alarm): ContentValues {
            val values = ContentValues()
            values.put(AlarmsColumns.SCENE_TYPE, alarm.sceneType)
            values.put(AlarmsColumns.LABEL, alarm.label)
            values.put(AlarmsColumns.REMARK, alarm.remark)
            values.put(AlarmsColumns.HOUR, alarm.hour)
            values.put(AlarmsColumns.MINUTES, alarm.minutes)
            values.put(AlarmsColumns.START_TIME, alarm.startTime)
            values.put(AlarmsColumns.END_TIME, alarm.endTime)
            values.put(AlarmsColumns.ALL_DAY, if (alarm.allDay) 1 else 0)
            values.put(AlarmsColumns.REPEAT_MODE, alarm.repeatMode)
            values.put(AlarmsColumns.WEEKDAYS, (alarm.weekdays ?: Weekdays.NONE).bits)
            values.put(AlarmsColumns.EARLY_REMINDER, alarm.earlyReminder)
            values.put(AlarmsColumns.DELAYED_REMINDER, alarm.delayedReminder)
            values.put(AlarmsColumns.REMINDER_MODE, alarm.reminderMode)
            values.put(AlarmsColumns.ALERT, alarm.alert?.toString())
            values.put(AlarmsColumns.ADDITIONAL, alarm.additional)
            values.put(AlarmsColumns.ENABLED, if (alarm.enabled) 1 else 0)
            values.put(AlarmsColumns.UUID, alarm.uuid)
            return values
        }

        private fun calendarAt(timeMillis: Long): Calendar {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMillis
            return calendar
        }

        private fun startOfDay(timeMillis: Long): Long {
            val calendar = calendarAt(timeMillis)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
    }
}
