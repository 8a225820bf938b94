/*
 * Extends the base row with a title and an on/off switch. initViews inflates the switch layout
 * into the base content container, then finds the title and switch by id across the whole row and
 * recolors the title.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evdarix.deskclock.R

open class BaseSetAlarmSwitchSubview: BaseSetAlarmSubview {


    protected var mTvTitle: TextView? = null
    protected var mSwitch: SwitchCompat? = null


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        super.initViews()

        // Inflated without a parent, so explicit MATCH_PARENT params are supplied. If the base
        // layout had no content container, the views are never attached and the lookups below
        // return null.
        val switchContentView = View.inflate(context, R.layout.layout_setalarm_switch_base, null)
        val llp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mContentView?.addView(switchContentView, llp)

        mTvTitle = findViewById<View>(R.id.setalarm_title) as TextView?
        mSwitch = findViewById<View>(R.id.setalarm_onoff) as SwitchCompat?

        mTvTitle?.setTextColor(context.resources.getColor(R.color.scene_item_title_color))
    }

    /**
     * Open so subclasses can change how the switch is shown.
     */
    open fun setSwitchVisibility(visibility: Int) {
        mSwitch?.visibility = visibility
    }
}
