/*
 * Row for choosing how far ahead an alarm rings. Stored advance values are shown as labels from
 * two resource arrays that are matched by index, and the user picks a new label from a
 * single-choice dialog. setEarlyReminder records the label of the first value it gets as the
 * baseline and shows that label. The dialog replaces the label and sets checkModify when the
 * choice differs from the baseline. getEarlyReminder converts whatever label is shown back to its
 * value, so every conversion relies on the arrays loaded in initViews.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

class AlarmSceneAdvanceSubview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseSetAlarmTitleSubview(context, attrs, defStyleAttr) {

    /**
     * Holds the display text of the first value passed to setEarlyReminder, not the raw value,
     * because the dialog compares chosen labels against it.
     */
    private var initialValue = ""
    private var currentValue = ""

    /**
     * Parallel to advanceValues: displayNames[i] is the label for advanceValues[i], and both
     * conversions depend on that index pairing.
     */
    private var displayNames: Array<String>? = null
    private var advanceValues: IntArray? = null

    private var initialized: Boolean = false

    /**
     * The label is read back rather than currentValue, so a choice made in the dialog is what gets
     * returned. The label is mapped to its value by matching index, and an unmatched label gives
     * firstInt(advanceValues).
     */
    fun getEarlyReminder(): String {
        val name = mTvDetail?.text.toString()
        val index = displayNames?.indexOf(name)
        return if (index != null && index != -1) {
            advanceValues?.get(index).toString()
        } else firstInt(advanceValues).toString()
    }

    fun setEarlyReminder(value: String) {
        // Only the first call sets the baseline, so later calls don't move what counts as
        // unmodified.
        if (!initialized) {
            initialValue = value.toDisplayText()
            initialized = true
        }
        currentValue = value
        val displayText = value.toDisplayText()
        mTvDetail?.text = displayText
    }

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_ring_in_advance)
        mTvDetail?.setText(R.string.choose_advance_min)
        mIcon?.setImageResource(R.drawable.t_icon_advance)
        setDetailVisibility(View.VISIBLE)

        displayNames = context.resources.getStringArray(R.array.early_remind_display_list)
        advanceValues = context.resources.getIntArray(R.array.early_remind_value_list)
        val defaultAdvance = firstInt(advanceValues)
        // Replaces the placeholder text just set with the label of the first advance value, so a
        // row that is never given a value shows that default.
        mTvDetail?.text = defaultAdvance.toString().toDisplayText()

        mContentView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                AlarmDialogs.showSingleChoiceDialog(context, displayNames, mTvDetail?.text.toString(), object : AlarmDialogs.ItemChoiceListener {

                    override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                        dialog.dismiss()
                        mTvDetail?.text = displayText
                        // Labels are compared, so choosing the original entry again clears the
                        // flag.
                        checkModify = displayText != initialValue
                    }
                })
            }
        })
    }

    // Maps a stored advance value to its display text, falling back to the first entry
    private fun String.toDisplayText(): String {
        return if (TextUtils.isEmpty(this)) {
            firstString(displayNames)
        } else {
            try {
                val value = toInt()
                // The value's position in advanceValues picks the label: "10" found at index 2
                // gives displayNames[2], while a value not in the list or non-numeric text such as
                // "x" falls back to the first label.
                val index = advanceValues?.indexOf(value)
                if (index != null && index != -1) {
                    displayNames?.get(index)!!
                } else firstString(displayNames)
            } catch (e: Exception) {
                e.printStackTrace()
                firstString(displayNames)
            }
        }
    }
}
