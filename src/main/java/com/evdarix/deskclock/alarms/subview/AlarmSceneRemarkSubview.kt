/*
 * Configures the editable base subview as a scene remark field: after the base setup it swaps in a
 * remark hint and hides the icon.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R

class AlarmSceneRemarkSubview(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        BaseSetAlarmEditableSubView(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun initViews() {
        super.initViews()
        mEditText?.setHint(R.string.scene_edit_remark_hint)
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        setIconVisibility(View.INVISIBLE)
    }

    fun setHint(hint: String) {
        mEditText?.hint = hint
    }
}
