/*
 * Sets up a subview row that reads as a delete entry, with a 16sp vertically centred title and a
 * delete icon.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.evdarix.deskclock.R

class SetAlarmTitleDeleteSubView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSetAlarmTitleSubview(context, attrs, defStyleAttr) {

    override fun initViews() {
        super.initViews()
        mTvTitle?.textSize = 16F
        mTvTitle?.setText(R.string.delete)
        mTvTitle?.gravity = Gravity.CENTER_VERTICAL
        mIcon?.setImageResource(R.drawable.t_icon_dialog_del)
    }
}
