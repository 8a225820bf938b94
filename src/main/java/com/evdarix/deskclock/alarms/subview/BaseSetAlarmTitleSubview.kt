/*
 * Extends the base row with a title and a line of detail text. initViews inflates the title layout
 * into the base content container, finds both text views by id, recolors the title and starts with
 * the detail hidden.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evdarix.deskclock.R

open class BaseSetAlarmTitleSubview : BaseSetAlarmSubview {

    protected var mTvTitle: TextView? = null

    protected var mTvDetail: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initViews() {
        super.initViews()

        val titleContentView = View.inflate(context, R.layout.layout_setalarm_title_base, null)
        val llp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mContentView?.addView(titleContentView, llp)

        mTvTitle = findViewById<View>(R.id.setalarm_title) as TextView?
        mTvDetail = findViewById<View>(R.id.id_tv_selected_text) as TextView?

        mTvTitle?.setTextColor(context.resources.getColor(R.color.scene_item_title_color))

        // The detail text stays hidden until a caller shows it through setDetailVisibility.
        setDetailVisibility(View.GONE)
    }

    /**
     * Ignored when the detail view was not found.
     */
    fun setDetailVisibility(visibility: Int) {
        mTvDetail?.visibility = visibility
    }
}
