/*
 * Serves alarms and their instances over content URIs, backed by ClockDatabaseHelper. Each call
 * matches the URI to one of five codes: a list URI and a single-row URI for each table, plus a
 * read-only left join of alarms with their instances. Queries set a notification URI, and every
 * successful write notifies all three URIs, so loaders on the joined list reload when either table
 * changes. Inserts go only to list URIs and updates only to single rows; unknown or unsupported
 * URIs throw IllegalArgumentException.
 */
package com.evdarix.deskclock.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.provider.BaseColumns
import com.evdarix.deskclock.provider.ClockContract.AlarmsColumns
import com.evdarix.deskclock.provider.ClockContract.InstancesColumns

/**
 * The alarm store over SQLite: alarms, their scheduled instances, and both joined for the lists.
 */
class ClockProvider : ContentProvider() {

    /**
     * Set in onCreate, which Android calls before any query or write reaches the provider.
     */
    private lateinit var helper: ClockDatabaseHelper

    override fun onCreate(): Boolean {
        // Building the helper does not open the database; that waits for the first
        // readableDatabase or writableDatabase call.
        helper = ClockDatabaseHelper(context!!)
        return true
    }

    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val builder = SQLiteQueryBuilder()
        // Starts from the caller's arguments; only the single-row and joined branches replace
        // them.
        var columns = projection
        var where = selection
        var whereArgs = selectionArgs
        when (matcher.match(uri)) {
            ALARMS -> builder.tables = ClockContract.ALARMS_TABLE
            INSTANCES -> builder.tables = ClockContract.INSTANCES_TABLE
            ALARM_ID, INSTANCE_ID -> {
                // The shared branch matches the URI again to choose between the two tables.
                builder.tables = if (matcher.match(uri) == ALARM_ID) ClockContract.ALARMS_TABLE
                        else ClockContract.INSTANCES_TABLE
                // The row's id is added to the caller's selection as one more parameter.
                where = if (selection.isNullOrEmpty()) "${BaseColumns._ID}=?" else "(${selection}) AND ${BaseColumns._ID}=?"
                // The id goes last, after any caller arguments, to line up with the _id=? placed
                // last in where; e.g. alarms/7 with no selection runs _id=? with ["7"].
                whereArgs = arrayOf(*(selectionArgs ?: emptyArray()), ContentUris.parseId(uri).toString())
            }
            ALARMS_WITH_INSTANCES -> {
                // LEFT JOIN keeps alarms without an instance; their instance columns come back
                // NULL.
                builder.tables = "${ClockContract.ALARMS_TABLE} LEFT JOIN ${ClockContract.INSTANCES_TABLE} ON " +
                        "${ClockContract.ALARMS_TABLE}.${AlarmsColumns.ID} = " +
                        "${ClockContract.INSTANCES_TABLE}.${InstancesColumns.ALARM_ID}"
                // Both tables have an _id column, so the default projection qualifies and aliases
                // every column to keep the names unambiguous.
                columns = projection ?: JOINED_COLUMNS
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        val cursor = builder.query(helper.readableDatabase, columns, where, whereArgs,
                null, null, sortOrder)
        // Registers the cursor for changes to this URI, which the notifyChange calls in the write
        // methods trigger.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = when (matcher.match(uri)) {
            ALARMS -> ClockContract.ALARMS_TABLE
            INSTANCES -> ClockContract.INSTANCES_TABLE
            else -> throw IllegalArgumentException("Cannot insert into $uri")
        }
        // insertOrThrow throws on a constraint failure, such as a second instance for one alarm,
        // instead of returning -1.
        val id = helper.writableDatabase.insertOrThrow(table, null, values)
        notifyChange()
        // The new row's URI, e.g. alarms/12, whose last segment addAlarm reads as the id.
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int {
        val count = when (matcher.match(uri)) {
            // The caller's selection and arguments are ignored here; only the id in the URI picks
            // the row.
            ALARM_ID -> helper.writableDatabase.update(ClockContract.ALARMS_TABLE, values,
                    "${AlarmsColumns.ID}=?", arrayOf(ContentUris.parseId(uri).toString()))
            INSTANCE_ID -> helper.writableDatabase.update(ClockContract.INSTANCES_TABLE, values,
                    "${InstancesColumns.ID}=?", arrayOf(ContentUris.parseId(uri).toString()))
            else -> throw IllegalArgumentException("Cannot update $uri")
        }
        // Observers are told only when a row actually changed.
        if (count > 0) notifyChange()
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val db = helper.writableDatabase
        val count = when (matcher.match(uri)) {
            // List URIs delete by the caller's selection, and a null selection deletes every row
            // of the table.
            ALARMS -> db.delete(ClockContract.ALARMS_TABLE, selection, selectionArgs)
            ALARM_ID -> db.delete(ClockContract.ALARMS_TABLE, "${AlarmsColumns.ID}=?",
                    arrayOf(ContentUris.parseId(uri).toString()))
            INSTANCES -> db.delete(ClockContract.INSTANCES_TABLE, selection, selectionArgs)
            INSTANCE_ID -> db.delete(ClockContract.INSTANCES_TABLE, "${InstancesColumns.ID}=?",
                    arrayOf(ContentUris.parseId(uri).toString()))
            else -> throw IllegalArgumentException("Cannot delete $uri")
        }
        if (count > 0) notifyChange()
        return count
    }

    /** Any change shows in every list, the joined one included. */
    private fun notifyChange() {
        val resolver = context!!.contentResolver
        // Deleting an alarm also cascades to its instance, so all three URIs are notified
        // whichever table was written.
        resolver.notifyChange(ClockContract.ALARMS_URI, null)
        resolver.notifyChange(ClockContract.INSTANCES_URI, null)
        resolver.notifyChange(ClockContract.ALARMS_WITH_INSTANCES_URI, null)
    }

    companion object {
        private const val ALARMS = 1
        private const val ALARM_ID = 2
        private const val INSTANCES = 3
        private const val INSTANCE_ID = 4
        private const val ALARMS_WITH_INSTANCES = 5

        /**
         * Built once per process; '#' matches only a numeric path segment.
         */
        private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(ClockContract.AUTHORITY, "alarms", ALARMS)
            addURI(ClockContract.AUTHORITY, "alarms/#", ALARM_ID)
            addURI(ClockContract.AUTHORITY, "instances", INSTANCES)
            addURI(ClockContract.AUTHORITY, "instances/#", INSTANCE_ID)
            addURI(ClockContract.AUTHORITY, "alarms_with_instances", ALARMS_WITH_INSTANCES)
        }

        /** The alarm columns, then the instance columns under their joined aliases. */
        private val JOINED_COLUMNS = Alarm.QUERY_COLUMNS.map { "${ClockContract.ALARMS_TABLE}.$it AS $it" }
                .toTypedArray() + arrayOf(
                "${ClockContract.INSTANCES_TABLE}.${InstancesColumns.ID} AS ${InstancesColumns.JOINED_ID}",
                "${ClockContract.INSTANCES_TABLE}.${InstancesColumns.TIME} AS ${InstancesColumns.JOINED_TIME}")
    }
}
