/*
 * Stateless helpers, called from the main screen, that read alarms, settings and the clock's own
 * views and write text and visibility back into them; none keeps state between calls.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.MainClockView
import java.util.Locale

/** Helpers of the main screen and its clock views. */
object ClockThemeUtils {

    /** The UI models may only be touched on the main thread. */
    @JvmStatic
    fun checkState() {
        // Compares loopers, so any thread other than the main one gets IllegalStateException.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("Must be called on the main thread")
        }
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** True when the list shows its first item at its top, or has nothing to scroll. */
    @JvmStatic
    fun isScrolledToTop(view: RecyclerView?): Boolean {
        // No list, or a layout manager other than LinearLayoutManager, counts as at top.
        val layoutManager = view?.layoutManager as? LinearLayoutManager ?: return true
        val first = layoutManager.findFirstVisibleItemPosition()
        // Any first position above 0 means rows have scrolled off; 0 or NO_POSITION (an empty
        // list) goes on to check the first child.
        if (first > 0) {
            return false
        }
        val child = view.getChildAt(0) ?: return true
        // For example, with paddingTop 16 and child.top 10, the row sits 6 pixels under the
        // padding, so the list is not at top.
        return child.top >= view.paddingTop
    }

    /** Shows the clock in its style at once, before any theme is applied. */
    @JvmStatic
    fun initClockFrame(clockFrame: MainClockView) {
        clockFrame.updateClockDisplay(clockFrame.context)
    }

    /** The date and next alarm change without the TextClock, so a time receiver refreshes them. */
    @JvmStatic
    fun shouldUseTimeReceiver(): Boolean = true

    /** Shows the next alarm under the clock, or hides it when none is set. */
    @JvmStatic
    fun refreshClockFrame(context: Context, clockFrame: MainClockView) {
        showNextAlarm(context, clockFrame.findViewById(R.id.nextAlarmIcon), clockFrame.findViewById(R.id.nextAlarm))
    }

    /** Shows the next alarm beside its icon, or hides both when none is set. */
    @JvmStatic
    fun updateAlarmInfo(activity: Activity, icon: ImageView, text: TextView) {
        showNextAlarm(activity, icon, text)
    }

    /** Today's date in the short form, with the long form for accessibility. */
    @JvmStatic
    fun updateDate(abbrevFormat: String, fullFormat: String, clockFrame: MainClockView) {
        val dateView = clockFrame.findViewById<TextView>(R.id.date) ?: return
        val locale = Locale.getDefault()
        // One timestamp serves both, so the shown date and its description cannot straddle
        // midnight.
        val now = System.currentTimeMillis()
        // The format strings are skeletons; getBestDateTimePattern orders and spells their fields
        // for the default locale.
        dateView.text = DateFormat.format(DateFormat.getBestDateTimePattern(locale, abbrevFormat), now)
        dateView.contentDescription = DateFormat.format(DateFormat.getBestDateTimePattern(locale, fullFormat), now)
    }

    /** Shows the clock in 24-hour or 12-hour form, whatever the system setting. */
    @JvmStatic
    fun setTimeFormat(clock: TextClock?, is24HourFormat: Boolean) {
        if (clock == null) {
            return
        }
        // Both patterns get the same value, so TextClock's own choice by the system's 24-hour
        // setting changes nothing.
        val pattern = if (is24HourFormat) "HH:mm" else "h:mm a"
        clock.format12Hour = pattern
        clock.format24Hour = pattern
    }

    private fun showNextAlarm(context: Context, icon: View?, text: TextView?) {
        val now = System.currentTimeMillis()
        // Reads every alarm through the content resolver on the calling thread.
        val next = Alarm.getAlarms(context.contentResolver)
                .map { it.getNextAlarmTime(now) }
                .filter { it >= 0L }
                .minOrNull()
        if (next == null) {
            icon?.visibility = View.GONE
            text?.visibility = View.GONE
        } else {
            // Weekday plus hour and minute, with an AM/PM marker only in the 12-hour skeleton.
            val skeleton = if (DataModel.getDataModel().is24HourFormat()) "EEEHHmm" else "EEEhmma"
            text?.text = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), next)
            icon?.visibility = View.VISIBLE
            text?.visibility = View.VISIBLE
        }
    }
}
