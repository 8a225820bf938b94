package com.evdarix.deskclock

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.provider.Alarm
import java.text.SimpleDateFormat
import java.util.Date

/** Helpers of the main screen and its clock views. */
object ClockThemeUtils {

    /** The UI models may only be touched on the main thread. */
    @JvmStatic
    fun checkState() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("Must be called on the main thread")
        }
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** True when the list shows its first item at its top, or has nothing to scroll. */
    @JvmStatic
    fun isScrolledToTop(view: RecyclerView?): Boolean {
        val layoutManager = view?.layoutManager as? LinearLayoutManager ?: return true
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first > 0) {
            return false
        }
        val child = view.getChildAt(0) ?: return true
        return child.top >= view.paddingTop
    }

    /** Shows the next ring of the stored alarms, or nothing when none will ring. */
    @JvmStatic
    fun updateAlarmInfo(activity: Activity, alarmIcon: ImageView, nextAlarmView: TextView) {
        val now = System.currentTimeMillis()
        val next = Alarm.getAlarms(activity.contentResolver).map { it.getNextAlarmTime(now) }.filter { it >= 0L }.minOrNull()
        val pattern = if (DeskclockSettings.is24HourMode()) "E HH:mm" else "E h:mm a"
        nextAlarmView.text = if (next == null) "" else SimpleDateFormat(pattern).format(Date(next))
        alarmIcon.alpha = if (next == null) 0f else 1f
    }
}
