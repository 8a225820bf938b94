/*
 * Base for alarm setting rows that show an icon and a title, built by inflating a shared layout
 * into mContentView. mTvTitle and mTitleIcon stay null until initViews runs. Subclasses can style
 * them only after calling super.initViews.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evdarix.deskclock.R

open class BaseSetAlarmIconTitleSubview : BaseSetAlarmSubview {


	protected var mTvTitle: TextView? = null
	protected var mTitleIcon: ImageView? = null

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun initViews() {
		super.initViews()
		// The content is inflated without a parent and then attached with match-parent size, so
		// the lookups below search a tree that contains it.
		val contentLayout = inflate(context, R.layout.layout_setalarm_icon_title_base, null)
		val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
		mContentView?.addView(contentLayout, contentParams)

		// The casts are to nullable types, so a missing id leaves the field null instead of
		// throwing.
		mTvTitle = findViewById(R.id.setalarm_title) as TextView?
		mTitleIcon = findViewById(R.id.setalarm_iv_title_icon) as ImageView?
		mTvTitle?.setTextColor(context.resources.getColor(R.color.scene_item_title_color))
	}

}
