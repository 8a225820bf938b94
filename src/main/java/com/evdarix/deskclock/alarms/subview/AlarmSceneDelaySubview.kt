/*
 * Shows a delay choice as a label in the detail text and converts between integer delay values and
 * their labels through two resource arrays matched by index. Writing delayReminder maps a value
 * string to its label. Reading it maps the label currently shown back to a value. Tapping the
 * content opens a single-choice dialog whose chosen label replaces the detail text, and
 * checkModify records whether that label differs from the label of the first value assigned.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

/**
 * Delay subview, contains a title and a detail TextView.
 */
class AlarmSceneDelaySubview : BaseSetAlarmTitleSubview {

    constructor(context: Context,
                attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Parallel arrays: the label at index i displays the value at index i. Both are null until
     * initViews loads them.
     */
    private var delayLabels: Array<String>? = null
    private var delayValues : IntArray? = null

    private var originalSaved = false
    private var originalDelay = ""

    /**
     * The getter ignores the stored field and reads the label on screen, so a dialog choice that
     * only changed the text is still returned. For example, if the shown label sits at index 2,
     * the result is delayValues[2] as a string. Text that matches no label falls back to
     * firstInt(delayValues).
     */
    var delayReminder: String = ""
        get() {
            val s = mTvDetail?.text.toString()
            val index = delayLabels?.indexOf(s)
            return if (index == null || index == -1) {
                firstInt(delayValues).toString()
            } else delayValues?.get(index).toString()
        }
        set(value) {
            if (!originalSaved) {
                // The baseline is kept as a label rather than a value, because the dialog callback
                // compares against the label text it receives.
                originalDelay = toDisplayLabel(value)
                originalSaved = true
            }
            field = value
            mTvDetail?.text = toDisplayLabel(field)
        }

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_put_off)
        mTvDetail?.setText(R.string.scene_item_choose_delay)
        mIcon?.setImageResource(R.drawable.t_icon_delay)
        setDetailVisibility(VISIBLE)

        delayLabels = context.resources.getStringArray(R.array.delay_remind_display_list)
        delayValues = context.resources.getIntArray(R.array.delay_remind_value_list)

        setDetailVisibility(VISIBLE)
        val defTimeString = firstInt(delayValues).toString()
        mTvDetail?.text = toDisplayLabel(defTimeString)

        mContentView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlarmDialogs.showSingleChoiceDialog(context, delayLabels,
                    mTvDetail?.text.toString(), object : AlarmDialogs.ItemChoiceListener {
                        override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                            dialog.dismiss()
                            mTvDetail?.text = displayText
                            // Choosing the baseline label again clears checkModify.
                            checkModify = displayText != originalDelay
                        }
                    })
            }
        })
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    /**
     * An empty string, a non-numeric string (the NumberFormatException is caught and printed) or a
     * number missing from delayValues all map to firstString(delayLabels).
     */
    private fun toDisplayLabel(timeString: String): String {
        if (TextUtils.isEmpty(timeString)) return firstString(delayLabels)
        try {
            val value = timeString.toInt()
            val index = delayValues?.indexOf(value)
            return if (index == null || index == -1)
                firstString(delayLabels) else delayLabels!![index]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return firstString(delayLabels)
    }
}
