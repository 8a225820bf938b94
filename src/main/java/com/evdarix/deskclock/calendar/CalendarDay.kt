/*
 * Renders one calendar cell, a day-number label plus a dot view, styled from the DayCell assigned
 * to day. Each assignment runs refreshDay, which picks the text color, background and dot
 * visibility from the cell's flags. onApplyThemeEvent retints the drawables, stores new colors and
 * reruns refreshDay. The views and drawables are looked up in onFinishInflate, so refreshDay and
 * theming have no visible effect before inflation finishes.
 */
package com.evdarix.deskclock.calendar

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DeviceInfo
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.CalendarDate
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener
import com.evdarix.deskclock.plugin.ThemeRegistry

internal class CalendarDay : RelativeLayout, ThemeListener {
    var bgDrawable: Drawable? = null
    var selectBgDrawable: Drawable? = null
    internal var mOnInternalDayClickListener: OnInternalDayClickListener? = null
    var nomalTextColor: Int = -1
    var otherTextColor: Int = nomalTextColor
    var highlightTextColor: Int = -1

    val selectBgDrawableStrokeWidth = DeviceInfo.dp2px(2f)

    private var dayTextView: TextView? = null
    private var redDotView: View? = null
    var redDotDrawable: Drawable? = null

    var highlight = false

    /**
     * Writes through to the current cell's isSelectedDay flag only; the background is not redrawn
     * until refreshDay runs.
     */
    var checked: Boolean = false
        set(value) {
            field = value
            day?.isSelectedDay = value
        }

    /**
     * Every assignment reruns refreshDay, even null: then the old number stays, the text takes
     * otherTextColor, the background is cleared and the dot hidden.
     */
    var day: CalendarDate.DayCell? = null
        set(value) {
            field = value
            refreshDay()
        }

    @JvmOverloads
    constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0)
            : super(context, set, defStyle)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    fun refreshDay() {
        day?.dayOfMonth?.let {
            dayTextView?.text = it.toString()
        }

        highlight = day?.isToday ?: false
        checked = day?.isSelectedDay ?: false

        // Current-month today uses highlightTextColor, other current-month days use
        // nomalTextColor, and days outside the current month use otherTextColor.
        if (day?.currentMonth == true) {
            if (day?.isToday == true) {
                dayTextView?.setTextColor(highlightTextColor)
            } else {
                dayTextView?.setTextColor(nomalTextColor)
            }
        } else {
            dayTextView?.setTextColor(otherTextColor)
        }

        // Today wins over selection: a cell that is both today and selected gets the filled
        // bgDrawable, not the outline.
        dayTextView?.background = when {
                day?.isToday == true -> bgDrawable
                day?.isSelectedDay == true -> selectBgDrawable
                else -> null
            }

        // The dot follows isHighlighted, not the highlight field, which tracks isToday.
        if (day?.isHighlighted == true) {
            redDotView?.visibility = View.VISIBLE
        } else {
            redDotView?.visibility = View.GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        dayTextView = findViewById(R.id.day)
        redDotView = findViewById(R.id.red_dot)

        // Passes null for the week; CalendarWeek.onDayClick substitutes itself before forwarding.
        setOnClickListener {
            mOnInternalDayClickListener?.onDayClick(null, this, day)
        }

        bgDrawable = resources.getDrawable(R.drawable.btn_bg_circle)
        selectBgDrawable = resources.getDrawable(R.drawable.btn_bg_stroke_circle)
        redDotDrawable = resources.getDrawable(R.drawable.red_dot)
        redDotView?.background = redDotDrawable
    }

    fun setText(text: String) {
        dayTextView?.text = text
    }

    /**
     * Sets all three color slots to one value but does not recolor the label; callers run
     * refreshDay afterward, as CalendarWeek.setTextColor does.
     */
    fun setTextColor(@ColorInt color: Int) {
        nomalTextColor = color
        highlightTextColor = color
        otherTextColor = color
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        // With no current resolver the event is ignored and nothing changes.
        ThemeRegistry.getCurrentResolver()?.let {
            val normalColor = it.getColor(it.themeData.calendarDayTextColor)
            val otherColor = it.getColor(it.themeData.calendarDayTextDarkColor)
            val highlightColor = it.getColor(it.themeData.calendarDayTextBrightColor)
            val bgColor = it.getColor(it.themeData.calendarDayBrightBgColor)
            val redDotColor = it.getColor(it.themeData.calendarDayRedDotColor)

            (bgDrawable as? GradientDrawable)?.let {
                it.mutate()
                it.setColor(bgColor)
            }

            (selectBgDrawable as? GradientDrawable)?.let {
                it.mutate()
                it.setStroke(selectBgDrawableStrokeWidth, bgColor)
            }

            (redDotDrawable as? GradientDrawable)?.let {
                it.mutate()
                it.setColor(redDotColor)
            }

            nomalTextColor = normalColor
            otherTextColor = otherColor
            highlightTextColor = highlightColor
            refreshDay()
        }
    }
}
