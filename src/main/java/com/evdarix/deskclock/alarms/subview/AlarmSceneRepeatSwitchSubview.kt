/*
 * Edits an alarm's repeat setting with a switch that turns repeating on or off and reveals a panel
 * holding day, month and year radio buttons and a DaysView of weekday toggles. The repeatMode and
 * weekdays properties load state into the views and read it back. The first assignment to each
 * records the initial values. After that, every switch toggle, radio click or day tap calls
 * updateCheckModify, which sets checkModify by comparing the current state with those initial
 * values. The mode is not kept in a field for reading: getAlarmRepeatMode rebuilds it from the
 * switch and from whichever radio button is checked.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.ui.DaysView

class AlarmSceneRepeatSwitchSubview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)  : BaseSetAlarmSwitchSubview(context, attrs, defStyle), View.OnClickListener {
    /**
     * Until the first assignment to weekdays or repeatMode replaces them, the initial values are
     * no weekdays and mode 0.
     */
    private var initialWeekdays: Weekdays? = Weekdays.NONE
    private var initialRepeatMode: Int? = 0
    private var currentWeekdays: Weekdays? = null
    private var currentRepeatMode: Int = 0
    private var initialSwitchChecked: Boolean? = null

    override fun initViews() {
        super.initViews()
        // Points the list content at the repeat layout and inflates it; the view this returns is
        // the panel that the switch shows and hides.
        mListContent?.layoutResource = R.layout.layout_day_view_repeat
        val inflated = mListContent?.inflate()
        daysView = findViewById(R.id.id_repeat_day_view)
        dayRepeatButton = findViewById(R.id.id_repeat_mode_rb_day)
        monthRepeatButton = findViewById(R.id.id_repeat_mode_rb_month)
        yearRepeatButton = findViewById(R.id.id_repeat_mode_rb_year)
        repeatModeGroup = findViewById(R.id.id_repeat_mode_btn_container)
        mTvTitle?.text = resources.getString(R.string.scene_edit_repeat_remind)
        mIcon?.setImageResource(R.drawable.t_icon_repeat)

        val currentThemeColor = context.resources.getColor(R.color.colorAccent)
        val weekDayTextColor = android.graphics.Color.parseColor("#80000000")
        val textColor = android.graphics.Color.WHITE
        daysView?.setOnDayClickListener(NoOpDayClickListener)
        daysView?.setColors(currentThemeColor, textColor, weekDayTextColor)
        daysView?.setTextSize(16.0f)
        // The panel starts hidden, and only the switch listener below reveals it.
        inflated?.visibility = View.GONE


        // Showing the panel hides the dividing line, and hiding it shows the line again. The
        // modification check runs only once repeatModeSet is true, so switch changes caused by the
        // first repeatMode load are not counted as edits.
        mSwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                inflated?.visibility = View.VISIBLE
                setDividingLineVisibility(View.GONE)
            } else {
                inflated?.visibility = View.GONE
                setDividingLineVisibility(View.VISIBLE)
            }
            val weekdays = daysView?.weekdays
            if (weekdays != null) {
                if (mSwitch != null && repeatModeSet) {
                    updateCheckModify(daysView!!.weekdays!!, repeatMode, mSwitch!!.isChecked)
                }
            }
        }
        dayRepeatButton?.setOnClickListener(this@AlarmSceneRepeatSwitchSubview)
        monthRepeatButton?.setOnClickListener(this@AlarmSceneRepeatSwitchSubview)
        yearRepeatButton?.setOnClickListener(this@AlarmSceneRepeatSwitchSubview)
        // Replaces the no-op listener set above. Tapping any day forces mode 2, chosen weekdays;
        // through the repeatMode setter this unchecks all three radio buttons, and then
        // modification is checked again.
        daysView?.setOnDayClickListener(object : DaysView.OnDayClickListener {
            override fun onDayClick(index: Int, selected: Boolean) {
                repeatMode = 2
                dayRepeatButton?.setTextColor(context.resources.getColor(R.color.black))
                monthRepeatButton?.setTextColor(context.resources.getColor(R.color.black))
                yearRepeatButton?.setTextColor(context.resources.getColor(R.color.black))
                val weekdays = daysView?.weekdays
                if (weekdays != null) {
                    if (mSwitch != null) {
                        updateCheckModify(daysView!!.weekdays!!, repeatMode, mSwitch!!.isChecked)
                    }
                }
            }
        })
    }

    private fun setTextColors(dayColor: Int, monthColor: Int, yearColor: Int) {
        dayRepeatButton?.setTextColor(context.resources.getColor(dayColor))
        monthRepeatButton?.setTextColor(context.resources.getColor(monthColor))
        yearRepeatButton?.setTextColor(context.resources.getColor(yearColor))
    }

    var repeatMode: Int
        get() {
            return getAlarmRepeatMode()
        }
        set(value) {
            // Only the first assignment records the initial mode and switch state. For example, a
            // first value of 3 stores initialRepeatMode 3, checks the switch and stores
            // initialSwitchChecked true. repeatModeSet is flipped last, so a switch listener call
            // triggered by this toggle skips its modification check.
            if (!repeatModeSet) {
                initialRepeatMode = value
                mSwitch?.isChecked = if (value == 0) false else true
                initialSwitchChecked = mSwitch != null && mSwitch!!.isChecked
                repeatModeSet = true
            }
            currentRepeatMode = value
            setRepeatModeUi(value)
        }

    // Repeat modes: 0 off, 1 every day, 2 chosen weekdays, 3 monthly, 4 yearly
    private fun getAlarmRepeatMode(): Int {
        var repeatMode = 1
        // A missing switch counts as on. With the switch on, the first checked button decides the
        // mode (day 1, month 3, year 4), and no checked button means 2; switch on with only month
        // checked gives 3. Switch off gives 0 whatever the buttons show.
        if (mSwitch == null || mSwitch!!.isChecked) {
            if (dayRepeatButton != null && dayRepeatButton!!.isChecked) {
                repeatMode = 1
            } else if (monthRepeatButton != null && monthRepeatButton!!.isChecked) {
                repeatMode = 3
            } else if (yearRepeatButton != null && yearRepeatButton!!.isChecked) {
                repeatMode = 4
            } else {
                repeatMode = 2
            }
        } else {
            repeatMode = 0
        }
        return repeatMode
    }

    /**
     * Pushes a mode into the views, the reverse of getAlarmRepeatMode, and changing the switch
     * here fires its listener. Values outside 0 to 4 only turn the switch on. Mode 2 unchecks all
     * three buttons so that reading falls through to 2, while modes 3 and 4 leave the DaysView
     * selection as it is.
     */
    private fun setRepeatModeUi(repeatMode: Int) {
        if (repeatMode == 0) {
            mSwitch?.isChecked = false
        } else {
            mSwitch?.isChecked = true
            when (repeatMode) {
                1 -> {
                    dayRepeatButton?.isChecked = true
                    setTextColors(R.color.colorAccent, R.color.black, R.color.black)
                    // Every-day mode selects all weekdays in the DaysView.
                    daysView?.setDaysOfWeekBits(Weekdays.ALL.bits)
                }

                2 -> {
                    dayRepeatButton?.isChecked = false
                    monthRepeatButton?.isChecked = false
                    yearRepeatButton?.isChecked = false
                    setTextColors(R.color.black, R.color.black, R.color.black)

                }

                3 -> {
                    monthRepeatButton?.isChecked = true
                    setTextColors(R.color.black, R.color.colorAccent, R.color.black)
                }

                4 -> {
                    yearRepeatButton?.isChecked = true
                    setTextColors(R.color.black, R.color.black, R.color.colorAccent)
                }
            }

        }
    }

    /**
     * Shows or hides only the radio button group; the switch and the DaysView are left unchanged.
     */
    fun setRepeatModeBtnVisibility(visibility: Int) {
        repeatModeGroup?.visibility = visibility
    }

    override fun setSwitchVisibility(visibility: Int) {
        // The dividing line is hidden whatever visibility is requested, before the base class
        // applies that visibility.
        setDividingLineVisibility(View.GONE)
        super.setSwitchVisibility(visibility)
    }


    /**
     * Handles clicks on the three radio buttons, whose own click has already checked them. This
     * only recolours the labels and resets the DaysView: day selects all weekdays, while month and
     * year clear them.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.id_repeat_mode_rb_day -> {
                setTextColors(R.color.colorAccent, R.color.black, R.color.black)
                daysView?.setDaysOfWeekBits(Weekdays.ALL.bits)
            }

            R.id.id_repeat_mode_rb_month -> {
                setTextColors(R.color.black, R.color.colorAccent, R.color.black)
                daysView?.setDaysOfWeekBits(Weekdays.NONE.bits)
            }

            R.id.id_repeat_mode_rb_year -> {
                setTextColors(R.color.black, R.color.black, R.color.colorAccent)
                daysView?.setDaysOfWeekBits(Weekdays.NONE.bits)
            }
        }

        // Runs after any click and reads the mode back from the buttons as they now stand.
        val weekdays = daysView?.weekdays
        if (weekdays != null) {
            if (mSwitch != null) {
                updateCheckModify(daysView!!.weekdays!!, repeatMode, mSwitch!!.isChecked)
            }
        }
    }


    private var daysView: DaysView? = null
    private var dayRepeatButton: RadioButton? = null
    private var monthRepeatButton: RadioButton? = null
    private var yearRepeatButton: RadioButton? = null
    private var repeatModeGroup: RadioGroup? = null

    /**
     * Reading returns NONE while the switch is off and the DaysView selection otherwise. Writing
     * records the first value as the initial one; a null value is stored but leaves the DaysView
     * unchanged.
     */
    var weekdays: Weekdays?
        get() = getWeekDays()
        set(value) {
            if (!weekdaysSet) {
                initialWeekdays = value
                weekdaysSet = true
            }
            currentWeekdays = value
            val weekdayBits = value?.bits
            weekdayBits?.let {
                daysView?.setDaysOfWeekBits(it)
            }
        }

    private fun getWeekDays(): Weekdays? {
        val repeatMode = getAlarmRepeatMode()

        return when(repeatMode) {
            0 -> return Weekdays.NONE
            else -> return daysView?.getWeekdays()
        }
    }

    /**
     * Sets checkModify to false only when weekday bits, mode and switch state all match the
     * recorded initial values. For example, with initial Mon+Wed in mode 2 and the switch on,
     * tapping Fri and then tapping it again returns checkModify to false. A null initialWeekdays
     * always counts as modified.
     */
    private fun updateCheckModify(weekdays: Weekdays, repeatMode: Int, checked: Boolean) {
        var hasModified = true
        val initial = initialWeekdays
        if (initial != null && weekdays.bits == initial.bits && repeatMode == initialRepeatMode && checked == initialSwitchChecked) {
            hasModified = false
        }
        checkModify = hasModified
    }

    /**
     * Ignores day taps; initViews installs it and then replaces it with the real listener before
     * returning.
     */
    private object NoOpDayClickListener : DaysView.OnDayClickListener {
        override fun onDayClick(position: Int, isSelected: Boolean) {}
    }

    /**
     * These flags guard the first-assignment capture in the weekdays and repeatMode setters.
     */
    private var weekdaysSet = false
    private var repeatModeSet = false

    /**
     * Seeds the initial switch state from the switch as it is at construction; the first
     * repeatMode assignment overwrites it.
     */
    init {
        initialSwitchChecked = mSwitch?.isChecked
        currentWeekdays = daysView?.weekdays
    }

}
