/*
 * Shows the repeat setting as a row whose detail text is one of five labels from a resource array,
 * and that label's position (0 to 4) is the repeat mode. Position 2 is the weekly entry. Its label
 * is rebuilt in place from the start date on each click, on each mode set for mode 2, and on each
 * onStartDateChanged call. The weekdays property follows the choice, and the first setRepeatMode
 * call fixes the baseline text used for checkModify.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import com.android.absbase.helper.log.LogHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.ui.AlarmDialogs
import java.util.Calendar

class AlarmSceneRepeatChoiceSubview(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        BaseSetAlarmTitleSubview(context, attrs, defStyleAttr),
    SetAlarmTimeRangeSubView.DateChangedListener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var currentMode: Int = 0
    private var repeatDisplays: Array<String>? = null
    private val tag = AlarmSceneRepeatChoiceSubview::class.java.simpleName
    private var initialDetail: String = ""
    private var initialized = false
    /**
     * Start date that names the weekly entry's day; onStartDateChanged replaces it.
     */
    private var calendar: Calendar? = Calendar.getInstance()
    // Position of the weekly entry, whose label follows the chosen date
    private val weeklyIndex = 2

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_repeat_remind)
        mIcon?.setImageResource(R.drawable.t_icon_repeat)
        setDetailVisibility(VISIBLE)
        this.repeatDisplays = context.resources
                .getStringArray(R.array.schedule_repeat_display_text)
        mTvDetail?.text = repeatDisplays?.get(0)
        mContentView?.setOnClickListener {
            if (calendar != null) {
                val calendarDays = CalendarUtils.getDayOfWeek(calendar!!)
                // The selected position is read before the weekly label is overwritten, because an
                // old weekly label could no longer be found in the array afterwards.
                val index = repeatDisplays?.indexOf(mTvDetail?.text)
                val weekdayLabel = formatWeekdayLabel(calendar!!)
                repeatDisplays?.set(weeklyIndex, weekdayLabel)
                // If weekly was selected, the shown text and weekdays move to the new day, so the
                // text passed to the dialog still matches an entry.
                if (index != null && index == weeklyIndex) {
                    mTvDetail?.text = weekdayLabel
                    weekdays = Weekdays.fromCalendarDays(calendarDays)
                }
                AlarmDialogs.showSingleChoiceDialog(context,
                        repeatDisplays,
                        mTvDetail?.text.toString(),
                        object : AlarmDialogs.ItemChoiceListener {
                            override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                                val index: Int?
                                dialog.dismiss()
                                mTvDetail?.text = displayText
                                index = repeatDisplays?.indexOf(displayText)
                                when (index) {
                                    // Positions 0, 3 and 4 clear the weekday set, 1 selects
                                    // weekends, and 2 builds the set from the start date's day of
                                    // week.
                                    0, 3, 4 -> weekdays = Weekdays.NONE
                                    1 -> weekdays = Weekdays.WEEKENDS
                                    2 -> weekdays = Weekdays.fromCalendarDays(calendarDays)
                                }
                                checkModify = initialDetail != displayText
                                val message = "index = $index \n " +
                                        "weekdays = $weekdays \n repeatMode = ${getRepeatMode()}"
                                LogHelper.debug(tag, message)
                            }
                        })
            }
        }
    }

    /**
     * Uses the same refresh order as the click path: the position is read first, then the weekly
     * label is rewritten, and weekdays changes only when weekly is the current choice.
     */
    override fun onStartDateChanged(v: Calendar) {
        calendar = v
        val weekdayLabel = formatWeekdayLabel(v)
        val weekdayIndex = repeatDisplays?.indexOf(mTvDetail?.text)
        repeatDisplays?.set(weeklyIndex, weekdayLabel)
        if (weekdayIndex != null && weekdayIndex == weeklyIndex) {
            mTvDetail?.text = weekdayLabel
            weekdays = Weekdays.fromCalendarDays(CalendarUtils.getDayOfWeek(v))
        }
    }

    override fun onEndDateChanged(c: Calendar) {
    }

    /**
     * The mode is the detail text's position in the array; for example, the weekly label at
     * position 2 gives 2. Text not in the array, or a missing array, gives 0.
     */
    private fun getAlarmRepeatMode(): Int {
        val index: Int?
        index = repeatDisplays?.indexOf(mTvDetail?.text)
        when (index) {
            0 -> return 0
            1 -> return 1
            2 -> return 2
            3 -> return 3
            4 -> return 4
        }
        return 0
    }

    fun getRepeatMode() = getAlarmRepeatMode()

    /**
     * Returns empty text when the array is missing or has fewer than five entries. Mode 2 rebuilds
     * and stores the weekly label from the calendar, and stays empty without one, as does any mode
     * outside 0 to 4. The result is also written to the detail view.
     */
    private fun modeToDisplay(mode: Int): String {
        if (this.repeatDisplays == null) {
            return ""
        }
        val size = this.repeatDisplays?.size
        if (size!! < 5) {
            return ""
        }
        var displayText = ""
        when (mode) {
            0 -> displayText = this.repeatDisplays!![0]
            1 -> displayText = this.repeatDisplays!![1]
            2 -> {
                if (calendar != null) {
                    displayText = formatWeekdayLabel(calendar!!)
                    repeatDisplays?.set(weeklyIndex, displayText)
                }
            }
            3 -> displayText = this.repeatDisplays!![3]
            4 -> displayText = this.repeatDisplays!![4]
        }
        mTvDetail?.text = displayText
        return displayText
    }

    fun setRepeatMode(mode: Int) {
        if (!this.initialized) {
            this.initialDetail = modeToDisplay(mode)
            this.initialized = true
        }
        // Only the detail text changes here; weekdays keeps its previous value.
        currentMode = mode
        modeToDisplay(mode)
    }

    /**
     * Weekday set matching the chosen repeat label; it is NONE until a dialog choice or a
     * start-date refresh sets it.
     */
    var weekdays: Weekdays? = Weekdays.NONE

    /**
     * Joins the weekly_on string and the date formatted with pattern "E", the short day name in
     * date-format patterns.
     */
    private fun formatWeekdayLabel(calendar: Calendar): String {
        val weekdayName = CalendarUtils.formatCalendar(calendar, "E")
        return context.getString(R.string.weekly_on) + " " + weekdayName
    }
}
