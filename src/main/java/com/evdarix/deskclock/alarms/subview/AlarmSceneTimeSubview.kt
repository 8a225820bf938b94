/*
 * Shows an alarm time as a clickable title and lets the user change it through a time selector
 * dialog. setTime loads an hour and minute into the shared calendar and records the first
 * formatted text as the baseline. Each dialog result updates the calendar, compares the new text
 * with that baseline to set checkModify, and refreshes hour and min.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.ui.AlarmDialogs
import java.util.Calendar

class AlarmSceneTimeSubview @JvmOverloads constructor(context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0)
	: BaseSetAlarmTitleSubview(context, attrs, defStyleAttr), View.OnClickListener {

	/**
	 * The dialog reads this calendar, and both setTime and dialog results write to it.
	 */
	private var timeCalendar: Calendar = Calendar.getInstance()

	private var originalSaved: Boolean = false
	private var originalTime = ""

	var hour : Int = 0
	var min : Int  = 0

	private fun setTimeCalendar(t: Calendar) {
		this.timeCalendar = t
		setTimeText(mTvTitle, t)
	}

	override fun initViews() {
		super.initViews()

		mTvTitle?.setOnClickListener(this)
		mIcon?.setImageResource(R.drawable.t_icon_time)
		// Before setTime is called, the title shows the current time and no baseline has been
		// recorded.
		setTimeText(mTvTitle, Calendar.getInstance())
	}

	override fun onClick(v: View?) {
		AlarmDialogs.showTimeSelector(context, timeCalendar, object : AlarmDialogs.ResultCallback {
			override fun onResult(vararg obj: Any?) {
				if (obj.size >= 2) {
					// If setTimeFields returns null, the callback returns early and nothing
					// changes.
					setTimeCalendar(setTimeFields(timeCalendar, obj[0], obj[1]) ?: return)
					// The comparison is on formatted text, so a pick that formats the same as the
					// baseline counts as unmodified.
					checkModify = setTimeText(mTvTitle, timeCalendar) != originalTime
					hour = CalendarUtils.getHour(timeCalendar)
					min = CalendarUtils.getMinute(timeCalendar)
				}
			}
		})
	}

	fun setTime(hour : Int, min : Int){
		CalendarUtils.setHour(timeCalendar,hour)
		CalendarUtils.setMinute(timeCalendar,min)
		this.hour = hour
		this.min = min
		// Remember the first shown time so later changes can be detected
		if (!originalSaved) {
			// Later calls refresh the text but keep this first baseline.
			originalTime = setTimeText(mTvTitle, timeCalendar)
			originalSaved = true
		}
		setTimeText(mTvTitle, timeCalendar)
	}

}
