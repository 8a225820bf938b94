/*
 * Shows the reminder mode as one row whose detail text is the current choice, picked through a
 * single-choice dialog. The two resource arrays are read as parallel lists, where position i of
 * the display list labels position i of the value list. formatMode maps a value to its label, and
 * getReminderMode maps the label back to a value. The first setReminderMode call fixes the
 * baseline text that checkModify is compared with.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

class AlarmSceneRemindModeSubview(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : BaseSetAlarmTitleSubview(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var modeValues: IntArray? = null
    private var displayValues: Array<String>? = null
    /**
     * Baseline text, written only by the first setReminderMode call; later calls leave it
     * unchanged.
     */
    private var initialDetail: String = ""
    private var initialized = false
    private var currentMode: Int = 1

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_remind_mode)
        mTvDetail?.text = "choose remind mode"
        mIcon?.setImageResource(R.drawable.t_icon_remind)
        setDetailVisibility(View.VISIBLE)
        this.displayValues = context.resources.getStringArray(R.array.remind_mode_display_list)
        this.modeValues = context.resources.getIntArray(R.array.remind_mode_value_list)
        setDetailVisibility(VISIBLE)
        val defaultMode = firstInt(this.modeValues)
        mTvDetail?.text = formatMode(defaultMode)
        mContentView?.setOnClickListener {
            AlarmDialogs.showSingleChoiceDialog(context, displayValues,
                    mTvDetail?.text.toString(),
                    object : AlarmDialogs.ItemChoiceListener {
                        override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                            dialog.dismiss()
                            mTvDetail?.text = displayText
                            // Flags a change only when the picked label differs from the baseline,
                            // so picking the starting mode again clears the flag.
                            checkModify = initialDetail != displayText
                        }
                    })
        }
    }

    fun getReminderMode(): Int {
        val displayText: String = mTvDetail?.text.toString()
        // Finds the label's position and returns the value at the same position; for example, the
        // label at display index 2 gives modeValues[2]. An unknown label falls back to firstInt,
        // and missing arrays give 0.
        var mode: Int? = displayValues?.indexOf(displayText)
        mode = if (mode != null && mode != -1) {
            modeValues?.get(mode)
        } else {
            firstInt(modeValues)
        }
        return mode ?: 0
    }

    fun setReminderMode(mode: Int) {
        if (!this.initialized) {
            this.initialDetail = formatMode(mode)
            this.initialized = true
        }
        currentMode = mode
        val displayText = formatMode(currentMode)
        mTvDetail?.text = displayText
    }

    /**
     * Reverse of getReminderMode: a value not in the list, or a display list too short for the
     * value's position, falls back to firstString.
     */
    private fun formatMode(mode: Int): String {
        return try {
            val value = this.modeValues?.indexOf(mode)
            if (value != null && value != -1) {
                displayValues?.get(value)!!
            } else {
                firstString(displayValues)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            firstString(displayValues)
        }
    }
}
