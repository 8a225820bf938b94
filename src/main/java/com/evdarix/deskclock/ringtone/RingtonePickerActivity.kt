package com.evdarix.deskclock.ringtone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.evdarix.deskclock.provider.Alarm

/**
 * Lists the system alarm ringtones; tapping one hands its title and Uri to the listener given to
 * [createIntent] and closes. The listener can't travel in the Intent, so it is held here.
 */
class RingtonePickerActivity : Activity() {

    interface OnRingtonePickedListener {
        fun onRingtonePicked(params: Array<out Any>?)
    }

    companion object {
        const val EXTRA_ALERT = "extra_alert"
        private var pickedListener: OnRingtonePickedListener? = null

        @JvmStatic
        fun createIntent(context: Context, alarm: Alarm?, listener: OnRingtonePickedListener): Intent {
            pickedListener = listener
            val intent = Intent(context, RingtonePickerActivity::class.java)
            alarm?.alert?.let { intent.putExtra(EXTRA_ALERT, it) }
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titles = ArrayList<String>()
        val uris = ArrayList<Uri>()
        val manager = RingtoneManager(this)
        manager.setType(RingtoneManager.TYPE_ALARM)
        manager.cursor?.use { c ->
            while (c.moveToNext()) {
                titles.add(c.getString(RingtoneManager.TITLE_COLUMN_INDEX))
                uris.add(manager.getRingtoneUri(c.position))
            }
        }
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, titles)
        val current = intent.getParcelableExtra<Uri>(EXTRA_ALERT)
        uris.indexOf(current).takeIf { it >= 0 }?.let { list.setItemChecked(it, true) }
        list.setOnItemClickListener { _, _, position, _ ->
            pickedListener?.onRingtonePicked(arrayOf(titles[position], uris[position]))
            pickedListener = null
            finish()
        }
        setContentView(list)
    }
}
