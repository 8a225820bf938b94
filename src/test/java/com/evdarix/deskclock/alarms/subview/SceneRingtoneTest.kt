/*
 * Registers a ContentProvider under MediaStore.AUTHORITY that answers internal-audio queries with
 * two sounds. It then opens a ringtone row in a bare activity. Clicking the row starts the picker.
 * The test captures that intent and starts RingtonePickerActivity with it, then clicks a list item
 * in the picker. The row's alert and checkModify must reflect that choice afterwards. A second
 * test looks up scene item 3 by id.
 */
package com.evdarix.deskclock.alarms.subview

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ringtone.RingtonePickerActivity
import com.evdarix.deskclock.scene.SceneItems
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ringtone row hands the picker's choice to the alarm's alert; scene items by id. */
@RunWith(RobolectricTestRunner::class)
class SceneRingtoneTest {

    /** The system's audio store, with two alarm sounds. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * URIs under the internal audio content URI get two rows: id 1 "Bells" and id 2 "Chimes".
         * Any other URI gets an empty cursor with the same four columns.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            // The third column is named after the quoted internal audio URI, and each row holds
            // that URI unquoted.
            val cursor = MatrixCursor(arrayOf("_id", "title", "\"${MediaStore.Audio.Media.INTERNAL_CONTENT_URI}\"", "title_key"))
            if (uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
                cursor.addRow(arrayOf(1, "Bells", MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(), "bells"))
                cursor.addRow(arrayOf(2, "Chimes", MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(), "chimes"))
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun pickedRingtoneLandsInTheAlert() {
        // Must run before the picker queries, so media lookups under this authority reach
        // MediaProvider.
        Robolectric.buildContentProvider(MediaProvider::class.java).create(MediaStore.AUTHORITY)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val row = AlarmSceneRingtoneSubview(activity)
        row.findViewById<View>(R.id.setalarm_content).performClick()

        // The row does not start the picker itself. The intent it asked for is taken from the
        // activity shadow and used to build the picker.
        val intent = shadowOf(activity).nextStartedActivity
        val picker = Robolectric.buildActivity(RingtonePickerActivity::class.java, intent).setup().get()
        // The picker's list is expected as the first child of its content view.
        val list = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Position 1 is the second row, "Chimes" with id 2. The row's alert must become the
        // internal audio URI with "2" appended, and the row must count as modified.
        shadowOf(list).performItemClick(1)

        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2"), row.alert)
        assertEquals(true, row.checkModify)
    }

    @Test
    fun sceneItemsAreFoundByTheirSceneId() {
        // Scene item 3 must exist and carry the get-up icon and the label "Get up".
        val getUp = SceneItems.findItemById(3)!!
        assertEquals(R.drawable.t_main_icon_getup, getUp.iconResId)
        assertEquals("Get up", getUp.label)
    }
}
