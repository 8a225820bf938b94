/*
 * Expanded alarm row that adds two buttons, both routed through the item's AlarmController. Edit
 * opens the alarm dialog with the controller as its receiver, and delete calls onDelete.
 */
package com.evdarix.deskclock.alarms.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

/** An alarm's expanded row: as collapsed, plus edit (the alarm editor) and delete. */
class ExpandedAlarmViewHolder(itemView: View) : CollapsedAlarmViewHolder(itemView) {

    init {
        // A row built without a controller ignores both buttons.
        itemView.findViewById<View>(R.id.edit_alarm).setOnClickListener {
            item?.let { holder ->
                holder.alarmController?.let { AlarmDialogs.showAlarmDialog(it.fragment, holder.alarm, it) }
            }
        }
        itemView.findViewById<View>(R.id.delete).setOnClickListener {
            // Deleting also cancels the alarm and clears it from the controller's selection.
            item?.let { it.alarmController?.onDelete(it.alarm) }
        }
    }

    class Factory(context: Context) : AdapterBase.HolderBase.HolderFactory {
        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterBase.HolderBase<*> =
                ExpandedAlarmViewHolder(inflater.inflate(viewType, parent, false))
    }
}
