/*
 * Switch row for a flag stored as 1 or 0. setAutoBit and setAdditional both set the switch, so the
 * one called last wins, and getAutoBit reads only the switch, including user toggles.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import com.evdarix.deskclock.R

class AlarmSceneAutoOperationSubview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseSetAlarmSwitchSubview(context, attrs, defStyleAttr) {

    private var autoBitValue = 0
    private var additional: String = ""

    fun setAutoBit(value: Int) {
        autoBitValue = value
        mSwitch?.isChecked = value == 1
    }

    fun getAutoBit(): Int {
        return if (mSwitch?.isChecked == true) 1 else 0
    }

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_auto_operation)
        mIcon?.setImageResource(R.drawable.t_icon_title)
    }

    fun setAdditional(additional: String) {
        this.additional = additional
        if (!TextUtils.isEmpty(additional)) {
            // The fourth comma-separated unit holds a "key:value" flag for the switch
            val units = additional.split(",")
            // Needs at least four units. For example, "a,b,c,x:1" checks the switch, while a
            // fourth unit without a colon throws and leaves the switch unchanged.
            if (units.size >= 4) {
                try {
                    val vacations = Integer.parseInt(units[3].split(":")[1])
                    mSwitch?.isChecked = vacations == 1
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }
}
