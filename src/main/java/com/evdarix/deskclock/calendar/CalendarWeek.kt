/*
 * Holds the seven CalendarDay views of one row, feeds them DayCells and relays their clicks upward
 * with itself as the week. offest shifts only the drawing of the row vertically, and CalendarMonth
 * resets it to 0 when the selection moves. Text, color, refresh and theme calls fan out to each
 * day view.
 */
package com.evdarix.deskclock.calendar

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evdarix.deskclock.data.CalendarDate
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener

internal class CalendarWeek : LinearLayout, OnInternalDayClickListener, ThemeListener {
    var offest: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Filled in onFinishInflate from the first seven children, all of which must be CalendarDay.
     */
    private val dayViews = arrayOfNulls<CalendarDay>(7)
    var days: Array<CalendarDate.DayCell>? = null
        set(value) {
            field = value

            // A null or empty array returns early and leaves the previous cells in the day views;
            // otherwise at least seven entries are needed.
            if (value.isNullOrEmpty()) {
                return
            }

            for (i in 0..6) {
                dayViews.get(i)?.day = value?.get(i)
                dayViews.get(i)?.mOnInternalDayClickListener = this
            }
        }

    internal var mOnInternalDayClickListener: OnInternalDayClickListener? = null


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
        for (i in 0..6) {
            val day = getChildAt(i) as CalendarDay
            dayViews[i] = day
        }
    }

    fun setText(text: Array<String>) {
        for (i in 0 until dayViews.size) {
            val day = dayViews[i]
            if (i < text.size && day != null) {
                day.setText(text[i])
            }
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        for (dayView in dayViews) {
            dayView?.setTextColor(color)
            dayView?.refreshDay()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw shifted by offest pixels; for example, 12 draws the days 12 px lower. The
        // second translate undoes the shift so later drawing is unaffected, while layout positions
        // stay where they were.
        canvas.translate(0f, offest.toFloat())
        super.dispatchDraw(canvas)
        canvas.translate(0f, -offest.toFloat())
    }

    override fun onDayClick(week: CalendarWeek?, day: CalendarDay?, dayCell: CalendarDate.DayCell?) {
        // Replaces the null week sent by CalendarDay with this row.
        mOnInternalDayClickListener?.onDayClick(this, day, dayCell)
    }

    fun refreshDays() {
        for (i in 0..6) {
            dayViews[i]?.refreshDay()
        }
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        for (day in dayViews) {
            day?.onApplyThemeEvent(event)
        }
    }
}
