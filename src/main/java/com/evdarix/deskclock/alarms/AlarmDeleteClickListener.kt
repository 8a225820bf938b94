/*
 * Turns a click on the view into onDelete for the Alarm fixed at construction; with a null
 * listener the click does nothing.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.provider.Alarm

internal class AlarmDeleteClickListener(
        private val listener: AlarmActionListener?,
        private val alarm: Alarm
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onDelete(alarm)
    }
}
