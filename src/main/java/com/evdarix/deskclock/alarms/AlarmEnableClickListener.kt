/*
 * Each click hands the Alarm fixed at construction to the listener's onDelete; a null listener
 * makes clicks do nothing.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.AlarmSceneFactory.AlarmActionListener
import android.view.View

import com.evdarix.deskclock.provider.Alarm

internal class AlarmEnableClickListener(private val mListener: AlarmActionListener?, private val mAlarm: Alarm) : View.OnClickListener {

    override fun onClick(v: View) {
        mListener?.onDelete(mAlarm)
    }

}
