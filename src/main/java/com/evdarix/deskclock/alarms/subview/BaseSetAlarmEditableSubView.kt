/*
 * Base for alarm setting rows that hold an editable text field and a delete icon, inflated into
 * mContentView. The first title assigned becomes the baseline. Every text change sets checkModify
 * to whether the text differs from that baseline, and reading title clears checkModify. Subclasses
 * call super.initViews first, then adjust the hint, icon and listeners on mEditText and mIvDelete.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.evdarix.deskclock.R

open class BaseSetAlarmEditableSubView : BaseSetAlarmSubview {

	protected var mEditText: EditText? = null
	protected var mIvDelete: ImageView? = null
	/**
	 * Ensures that only the first assignment to title sets originalTitle.
	 */
	private var saveTitle: Boolean = false

    private var originalTitle = ""

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


	override fun initViews() {
		super.initViews()

		// The layout is inflated without a parent and then attached to mContentView, so the
		// findViewById calls below can find its children.
		val contentLayout = inflate(context, R.layout.layout_setalarm_editable_base, null)
		val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
		mContentView?.addView(contentLayout, contentParams)

		mEditText = findViewById(R.id.setalarm_edit_text) as EditText?
		mIvDelete = findViewById(R.id.id_iv_delete) as ImageView?

		mEditText?.setHint(R.string.label)
		mEditText?.setHintTextColor(context.resources.getColor(R.color.scene_item_hint_color))
		mEditText?.setTextColor(context.resources.getColor(R.color.scene_item_title_color))

		mEditText?.addTextChangedListener(object : TextWatcher{
			override fun afterTextChanged(s: Editable?) {}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				// With originalTitle "Work", typing "Work1" sets the flag to true, and deleting
				// back to "Work" sets it to false.
				checkModify = s?.toString() != originalTitle
			}
		})

		// The delete icon stays hidden until a subclass shows it.
		setIconDeleteVisibility(View.GONE)
		mIvDelete?.setOnClickListener(object : View.OnClickListener{
			override fun onClick(v: View?) {
				// Clearing the text fires the watchers, so checkModify is updated as well.
				if (!TextUtils.isEmpty(mEditText?.text)) mEditText?.setText("")
			}
		})
	}

	var title: String
		get() {
			// Reading the title resets the flag, so the row reports unmodified until the text
			// changes again.
			checkModify = false
			return mEditText?.text?.toString() ?: ""
		}
		set(value){
			// Only the first title set is kept as the reference for modification checks
			if (!saveTitle){
				originalTitle = value
				saveTitle = true
			}
			// setText fires the watchers; on the first set the text equals originalTitle, so
			// checkModify becomes false. The caret is then moved to the end.
			mEditText?.setText(value)
			mEditText?.setSelection(value.length)
		}
	fun setIconDeleteVisibility(visibility: Int) {
		mIvDelete?.visibility = visibility
	}
}
