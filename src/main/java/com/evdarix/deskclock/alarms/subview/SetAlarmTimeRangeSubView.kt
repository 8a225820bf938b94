/*
 * Lets the user edit a start and an end date-time, plus an all-day switch that hides both time
 * fields. The first values passed to the setters become the baselines. Tapping a date or time
 * label opens an AlarmDialogs selector, and its callback writes the chosen fields into the shared
 * start or end Calendar, refreshes the label, runs validateRange and then checkModified.
 * validateRange either moves the end up to a later start or flags the start in the warning colour,
 * and checkModified sets checkModify by comparing the current values to the baselines. The setters
 * only show text once initViews has found the label views.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.ui.AlarmDialogs
import java.util.Calendar

class SetAlarmTimeRangeSubView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSetAlarmSwitchSubview(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Both colours are loaded in initViews; validateRange applies them only to the start labels.
     */
    var textColor: Int = 0
    var textWarningColor: Int = 0

    /**
     * Ensures that only the first setAllDay call records the baseline.
     */
    private var allDaySet: Boolean = false

    fun getAllDay(): Boolean {
        // Reports false when the switch is null.
        return mSwitch?.isChecked == true
    }
    fun setAllDay(value: Boolean) {
        // Later calls change only the switch, so checkModified still compares against the first
        // value passed.
        if (!allDaySet) {
            initialAllDay = value
            allDaySet = true
        }

        // If the value changes, the listener set in initViews hides or shows the time labels and
        // runs checkModified.
        mSwitch?.isChecked = value
    }

    private var initialAllDay: Boolean = false
    private var startDateView: TextView? = null
    private var startTimeView: TextView? = null
    private var endDateView: TextView? = null
    private var endTimeView: TextView? = null
    /**
     * Holds the caller's object, not a copy, and the dialog callbacks change it in place, so the
     * caller sees every edit.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    /**
     * Replaced by a clone on the first setStartCalendar call, so in-place edits never move the
     * baseline.
     */
    private var initialStartCalendar: Calendar = Calendar.getInstance()
    private var startCalendarSet: Boolean = false
    /**
     * Cleared at the start of every validateRange; set true only when an end edit leaves the end
     * earlier than the start.
     */
    var incorrectTime: Boolean = false
    private var endCalendar: Calendar = Calendar.getInstance()
    private var initialEndCalendar: Calendar = Calendar.getInstance()
    private var endCalendarSet: Boolean = false
    var dateChangedListener: DateChangedListener? = null

    override fun initViews() {
        super.initViews()

        textColor = resources.getColor(R.color.setalarm_date_range_text_color)
        textWarningColor = resources.getColor(R.color.setalarm_date_range_text_warning_color)
        mTvTitle?.text = resources.getString(R.string.set_alarm_all_day)
        mIcon?.setImageResource(R.drawable.t_icon_time)
        mListContent?.setLayoutResource(R.layout.layout_setalarm_time_range)
        mListContent?.inflate()
        val startView = findViewById<ViewGroup>(R.id.setalarm_schedule_start_date)
        startDateView = startView.findViewById(R.id.setalarm_date)
        startTimeView = startView.findViewById(R.id.setalarm_time)
        startDateView?.setOnClickListener(this)
        startTimeView?.setOnClickListener(this)
        val endView = findViewById<ViewGroup>(R.id.setalarm_schedule_end_date)
        endDateView = endView.findViewById(R.id.setalarm_date)
        endTimeView = endView.findViewById(R.id.setalarm_time)
        endDateView?.setOnClickListener(this)
        endTimeView?.setOnClickListener(this)
        // INVISIBLE hides the time labels but keeps their layout space.
        mSwitch?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                startTimeView?.visibility = View.INVISIBLE
                endTimeView?.visibility = View.INVISIBLE
            } else {
                startTimeView?.visibility = View.VISIBLE
                endTimeView?.visibility = View.VISIBLE
            }
            checkModified()
        }
    }

    fun setStartCalendar(startCalendar: Calendar) {
        if (!startCalendarSet) {
            // Cloned because startCalendar itself is edited in place later.
            initialStartCalendar = startCalendar.clone() as Calendar
            startCalendarSet = true
        }
        this.startCalendar = startCalendar
        // Passing true routes any date change to onStartDateChanged.
        updateDateText(startDateView, startCalendar, true)
        setTimeText(startTimeView, startCalendar)
    }

    fun setEndCalendar(endCalendar: Calendar) {
        if (!endCalendarSet) {
            initialEndCalendar = endCalendar.clone() as Calendar
            endCalendarSet = true
        }
        this.endCalendar = endCalendar
        updateDateText(endDateView, endCalendar, false)
        setTimeText(endTimeView, endCalendar)
    }

    fun getStartCalendar(): Calendar {
        return startCalendar
    }

    fun getEndCalendar(): Calendar {
        return endCalendar
    }

    /**
     * Compares formatted strings, so only day, date, hour, minute and AM/PM count. For example, a
     * start moved from 09:00:00 to 09:00:30 does not make checkModify true.
     */
    private fun checkModified() {
        val startDate = CalendarUtils.formatCalendar(startCalendar, "E,yyyy.MM.dd")
        val startTime = CalendarUtils.formatCalendar(startCalendar, "hh:mm a")
        val endDate = CalendarUtils.formatCalendar(endCalendar, "E,yyyy.MM.dd")
        val endTime = CalendarUtils.formatCalendar(endCalendar, "hh:mm a")
        val initStartDate = CalendarUtils.formatCalendar(initialStartCalendar, "E,yyyy.MM.dd")
        val initStartTime = CalendarUtils.formatCalendar(initialStartCalendar, "hh:mm a")
        val initEndDate = CalendarUtils.formatCalendar(initialEndCalendar, "E,yyyy.MM.dd")
        val initEndTime = CalendarUtils.formatCalendar(initialEndCalendar, "hh:mm a")
        checkModify = mSwitch?.isChecked != initialAllDay || startDate != initStartDate
                || startTime != initStartTime || endDate != initEndDate || endTime != initEndTime
    }

    // Shows the date of the calendar and notifies the listener when the shown date changes
    private fun updateDateText(view: TextView?, calendar: Calendar?, isStart: Boolean) {
        // A null calendar is shown as the current time.
        val nonNullCalendar = calendar ?: Calendar.getInstance()

        val value = CalendarUtils.formatCalendar(nonNullCalendar, "E,yyyy.MM.dd")
        val `val` = view?.text
        // Only the date text is compared, so time edits never notify the listener. A label with no
        // text yet counts as a change.
        val changed = `val` == null || value != `val`
        if (changed) {
            if (isStart) {
                dateChangedListener?.onStartDateChanged(nonNullCalendar)
            } else {
                dateChangedListener?.onEndDateChanged(nonNullCalendar)
            }
        }
        view?.text = value
    }

    override fun onClick(v: View?) {
        // Picks the label and calendar for the tapped view; date labels open the day selector and
        // time labels open the time selector.
        val textView: TextView?
        val calendar: Calendar?
        val isStart: Boolean
        var needSelectDay = false
        if (v === startDateView) {
            textView = startDateView
            calendar = startCalendar
            isStart = true
            needSelectDay = true
        } else if (v === startTimeView) {
            textView = startTimeView
            calendar = startCalendar
            isStart = true
        } else if (v === endDateView) {
            textView = endDateView
            calendar = endCalendar
            isStart = false
            needSelectDay = true
        } else if (v === endTimeView) {
            textView = endTimeView
            calendar = endCalendar
            isStart = false
        } else {
            // Any other view leaves both null, so no dialog opens.
            textView = null
            calendar = null
            isStart = false
            needSelectDay = true
        }

        if (textView != null && calendar != null) {
            if (needSelectDay) {
                AlarmDialogs.showDaySelector(context, calendar, object : AlarmDialogs.ResultCallback {
                    override fun onResult(vararg objs: Any?) {
                        if (objs[0] is Calendar) {
                            val date = objs[0] as Calendar
                            val year = CalendarUtils.getYear(date)
                            // Adding 1 here and subtracting 1 below cancels out, so the Calendar
                            // month index is copied unchanged.
                            val month = CalendarUtils.getMonth(date) + 1
                            val day = CalendarUtils.getDayOfMonth(date)
                            CalendarUtils.setYear(calendar, year)
                            CalendarUtils.setMonth(calendar, month - 1)
                            CalendarUtils.setDayOfMonth(calendar, day)
                            // Only the date fields were replaced, so the hour and minute set
                            // earlier are kept.
                            updateDateText(textView, calendar, isStart)
                            validateRange(isStart)
                        }
                        // Runs even when the dialog returns something other than a Calendar.
                        checkModified()
                    }
                })
            } else {
                AlarmDialogs.showTimeSelector(context, calendar, object : AlarmDialogs.ResultCallback {
                    override fun onResult(vararg objs: Any?) {
                        if (objs.size >= 2) {
                            // The label and validation update only when two values come back and
                            // setTimeFields returns a Calendar; the date label is not refreshed on
                            // this path.
                            val newCalendar = setTimeFields(calendar, objs[0], objs[1])
                            if (newCalendar != null) {
                                setTimeText(textView, newCalendar)
                                validateRange(isStart)
                                checkModified()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * isStart tells which side was just edited; that decides whether the end is changed or the
     * start is flagged.
     */
    private fun validateRange(isStart: Boolean) {
        if (startCalendar != null && endCalendar != null) {
            incorrectTime = false
            // Time labels are compared by instant; when the start is not after the end, both start
            // labels go back to the normal colour.
            if (startCalendar.timeInMillis > endCalendar.timeInMillis) {
                val startYear = CalendarUtils.getYear(startCalendar)
                val startMonth = CalendarUtils.getMonth(startCalendar)
                val startDay = CalendarUtils.getDayOfMonth(startCalendar)
                val startHour = CalendarUtils.getHour(startCalendar)
                val startMinute = CalendarUtils.getMinute(startCalendar)
                val endYear = CalendarUtils.getYear(endCalendar)
                val endMonth = CalendarUtils.getMonth(endCalendar)
                val endDay = CalendarUtils.getDayOfMonth(endCalendar)
                val endHour = CalendarUtils.getHour(endCalendar)
                val endMinute = CalendarUtils.getMinute(endCalendar)
                // True when the start's date is not after the end's date field by field; the start
                // being later is then due to its time of day alone.
                if (startYear <= endYear && (startYear != endYear || startMonth <= endMonth) && (startYear != endYear || startMonth != endMonth || startDay <= endDay)) {
                    startDateView?.setTextColor(textColor)
                    // Example: both on one day, start 10:30 and end 09:00. After a start edit, the
                    // end time becomes 10:30. After an end edit, the start time turns to the
                    // warning colour.
                    if (startHour > endHour || startHour == endHour && startMinute > endMinute) {
                        if (isStart) {
                            CalendarUtils.setHour(endCalendar, startHour)
                            CalendarUtils.setMinute(endCalendar, startMinute)
                            setTimeText(endTimeView, endCalendar)
                        } else {
                            startTimeView?.setTextColor(textWarningColor)
                            incorrectTime = true
                        }
                    } else {
                        startTimeView?.setTextColor(textColor)
                    }
                } else if (isStart) {
                    CalendarUtils.setYear(endCalendar, startYear)
                    CalendarUtils.setMonth(endCalendar, startMonth)
                    CalendarUtils.setDayOfMonth(endCalendar, startDay)
                    updateDateText(endDateView, endCalendar, false)
                } else {
                    // After an end edit, the end is left as chosen and the start date is flagged
                    // instead.
                    startDateView?.setTextColor(textWarningColor)
                    incorrectTime = true
                }
            } else {
                startDateView?.setTextColor(textColor)
                startTimeView?.setTextColor(textColor)
            }
        }
    }

    /**
     * Called from updateDateText only when a displayed date string changes, with the calendar
     * behind it.
     */
    interface DateChangedListener {
        fun onStartDateChanged(calendar: Calendar)
        fun onEndDateChanged(calendar: Calendar)
    }

    companion object
}
