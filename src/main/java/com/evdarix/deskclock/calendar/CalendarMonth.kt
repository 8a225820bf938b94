/*
 * Lays out a month as a column of CalendarWeek rows plus a hidden review week, and tracks which
 * week and day are selected. setMonth hands each row its DayCells and recomputes the selection.
 * Day clicks travel from day to week to here, where the checked flags are moved and the outer
 * DayClickListener receives the previous and new cells. Theme events are pushed to the review week
 * and then to each row.
 */
package com.evdarix.deskclock.calendar

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.CalendarDate
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener

internal class CalendarMonth : RelativeLayout, OnInternalDayClickListener, ThemeListener {

    var weekContainer: ViewGroup? = null
        private set
    var reviewWeek: CalendarWeek? = null
        private set
    var row = 0
    var onDayClickListener: DayClickListener? = null
    var selectedWeek: CalendarWeek? = null
        private set
    private var selectedDay: CalendarDay? = null

    @JvmOverloads
    constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0)
            : super(context, set, defStyle) {
        clipChildren = false
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        clipChildren = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        reviewWeek = findViewById<View>(R.id.review_calendar_week) as? CalendarWeek
        reviewWeek?.let {
            it.mOnInternalDayClickListener = this
            it.visibility = View.GONE
        }

        weekContainer = findViewById(R.id.week_content)
        weekContainer?.clipChildren = false
        // Fixed at inflation; setMonth and theming loop over exactly this many rows.
        row = weekContainer?.childCount ?: 0
    }

    /**
     * daysOfMonth needs at least row entries, each holding seven cells for the week's days setter.
     */
    fun setMonth(daysOfMonth: Array<Array<CalendarDate.DayCell>>) {
        // A month with no selected day keeps none from the month shown before.
        selectedWeek?.offest = 0
        selectedWeek = null
        selectedDay = null
        for (i in 0 until row) {
            val week = weekContainer?.getChildAt(i) as CalendarWeek
            week.tag = i
            week.mOnInternalDayClickListener = this
            week.days = daysOfMonth[i]

            val daysOfWeek = daysOfMonth[i]
            for (j in 0 until daysOfWeek.size) {
                val day = daysOfWeek[j]
                // The last row in order holding today or the selected day wins: with today in row
                // 1 and the selection in row 3, row 1's offest is reset to 0 and row 3 ends as
                // selectedWeek.
                if (day.isToday || day.isSelectedDay) {
                    selectedWeek?.offest = 0
                    selectedWeek = week

                    if (day.isSelectedDay) {
                        // The view at index j is taken as that cell's view, so day views must sit
                        // in the same order as the cells.
                        selectedDay = week.getChildAt(j) as CalendarDay
                    }
                }
            }
        }
    }

    override fun onDayClick(week: CalendarWeek?, day: CalendarDay?, dayCell: CalendarDate.DayCell?) {
        val previousSelectedDay = selectedDay
        // Clicking the already selected day changes nothing here but still notifies the outer
        // listener, with that cell as both previous and new.
        if (selectedDay != day) {
            selectedDay?.checked = false
            day?.checked = true
            selectedDay = day
            if (week != reviewWeek) {
                selectedWeek = week
            } else {
                selectedWeek?.refreshDays()
            }
        }

        onDayClickListener?.onDayClick(previousSelectedDay?.day, day?.day)
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        reviewWeek?.onApplyThemeEvent(event)

        for (i in 0 until row) {
            // Every container child is cast to CalendarWeek; any other view type throws.
            val week = weekContainer?.getChildAt(i) as CalendarWeek
            week.onApplyThemeEvent(event)
        }
    }
}
