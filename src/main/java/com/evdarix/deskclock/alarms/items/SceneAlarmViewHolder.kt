/*
 * Collapsed scene alarm row. It first binds the common clock, label and switch, then adds the
 * scene's icon and the next ring.
 */
package com.evdarix.deskclock.alarms.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.scene.SceneItems

/** A scene alarm's collapsed row: the scene's icon and the alarm's next ring after the row's now. */
class SceneAlarmViewHolder(itemView: View) : CollapsedAlarmViewHolder(itemView) {
    private val icon: ImageView = itemView.findViewById(R.id.scene_icon)
    private val nextAlarm: TextView = itemView.findViewById(R.id.next_alarm)

    override fun bind(item: AlarmItemHolder) {
        super.bind(item)
        val scene = SceneItems.findItemById(item.alarm.sceneType)
        // A drawable from SceneItems is preferred. Failing that, the scene's icon resource is
        // used, and the custom icon when the scene id matches no scene.
        val drawable = scene?.let { SceneItems.getIconDrawable(it, null) }
        if (drawable != null) {
            icon.setImageDrawable(drawable)
        } else {
            icon.setImageResource(scene?.iconResId ?: R.drawable.t_main_icon_custom)
        }
        // A plain AlarmItemHolder has no fixed now, so the current time is used; a
        // SceneAlarmItemHolder supplies the time it was built with.
        val now = (item as? SceneAlarmItemHolder)?.now ?: System.currentTimeMillis()
        val next = item.alarm.getNextAlarmTime(now)
        // A negative next time means no ring is coming, and the text is left empty.
        nextAlarm.text = if (next < 0L) "" else CalendarUtils.formatMillis(next, "yyyy-MM-dd HH:mm")
    }

    class Factory(private val inflater: LayoutInflater) : AdapterBase.HolderBase.HolderFactory {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterBase.HolderBase<*> =
                SceneAlarmViewHolder(inflater.inflate(viewType, parent, false))
    }
}
