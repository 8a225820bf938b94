/*
 * Shows a date as the title text and lets the user change it through the day selector dialog
 * opened by tapping the title. The first assignment of dateCalendar records the rendered text as
 * the baseline. Each later dialog result writes year, month and day into that same Calendar,
 * re-renders the title, and sets checkModify when the new text differs from the baseline.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.ui.AlarmDialogs
import java.util.Calendar

/**
 * Date choose subview.
 */
class AlarmSceneDateSubview : BaseSetAlarmTitleSubview, View.OnClickListener {

    private var originalTitle = ""
    var dateCalendar: Calendar = Calendar.getInstance()
        set(value) {
            // Only the first assignment sets originalTitle, from the text for the value set.
            // Later assignments keep that baseline.
            if (!originalSaved) {
                // setDateText returns the text it wrote, so it is rendered here once to capture
                // the baseline. The render after the field is assigned updates the title on every
                // assignment.
                originalTitle = setDateText(mTvTitle, value)
                originalSaved = true
            }
            field = value
            setDateText(mTvTitle, field)
        }

    private var originalSaved = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context,
                attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        super.initViews()
        mTvTitle?.setOnClickListener(this)
        mIcon?.setImageResource(R.drawable.t_icon_date)
        setDateText(mTvTitle, Calendar.getInstance())
    }

    override fun onClick(v: View) {
        AlarmDialogs.showDaySelector(context, dateCalendar, object : AlarmDialogs.ResultCallback {
            override fun onResult(vararg objects: Any?) {
                // Results that are empty or not a Calendar are ignored, so the date and
                // checkModify stay as they were.
                if (objects.isNotEmpty() && objects[0] is Calendar) {
                    val date = objects[0] as Calendar
                    val year = CalendarUtils.getYear(date)
                    val month = CalendarUtils.getMonth(date) + 1
                    val day = CalendarUtils.getDayOfMonth(date)

                    // The fields are copied into the existing dateCalendar rather than assigning a
                    // new one, so the setter does not run and the baseline stays fixed. The +1 and
                    // -1 cancel: a month index of 0 goes to 1 and back to 0.
                    CalendarUtils.setYear(dateCalendar, year)
                    CalendarUtils.setMonth(dateCalendar, month - 1)
                    CalendarUtils.setDayOfMonth(dateCalendar, day)
                    val text = setDateText(mTvTitle, dateCalendar)
                    // The comparison is on rendered text, so picking a different day that renders
                    // the same text does not count as a change.
                    checkModify = text != originalTitle
                }
            }
        })
    }
}
