/*
 * View holder that binds an AlarmItemHolder to its row and sends the row's tap and switch changes
 * back to that item. The layout it inflates is the item's layout id, passed in as the view type.
 */
package com.evdarix.deskclock.alarms.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.scene.SceneItems

/**
 * An alarm row: its time, label and on/off switch. A tap expands the row, or collapses it when it
 * is expanded.
 */
open class CollapsedAlarmViewHolder(itemView: View) : AdapterBase.HolderBase<AlarmItemHolder>(itemView) {
    private val clock: TextView = itemView.findViewById(R.id.digital_clock)
    private val label: TextView = itemView.findViewById(R.id.label)
    private val onOff: CompoundButton = itemView.findViewById(R.id.onoff)

    init {
        // Listeners are set once, at creation, and act on whichever item is bound when they fire,
        // so a recycled view changes the right alarm. Before any bind the item is null, and taps
        // do nothing.
        itemView.setOnClickListener {
            item?.let { if (it.isExpanded()) it.collapse() else it.expand() }
        }
        onOff.setOnCheckedChangeListener { _, checked -> item?.setAlarmEnabled(checked) }
    }

    override fun bind(item: AlarmItemHolder) {
        val alarm = item.alarm
        clock.text = CalendarUtils.formatTime(alarm.hour, alarm.minutes, null, null)
        // An alarm without a label shows its scene's name.
        label.text = if (alarm.label.isNotEmpty()) alarm.label else SceneItems.findItemById(alarm.sceneType)?.label
        onOff.isChecked = alarm.enabled
        // Without a current theme resolver, the clock and label keep their layout colour.
        ThemeRegistry.getCurrentResolver()?.let {
            val color = it.getColor(it.themeData.textColor)
            clock.setTextColor(color)
            label.setTextColor(color)
        }
    }

    class Factory(private val inflater: LayoutInflater) : AdapterBase.HolderBase.HolderFactory {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterBase.HolderBase<*> =
                CollapsedAlarmViewHolder(inflater.inflate(viewType, parent, false))
    }
}
