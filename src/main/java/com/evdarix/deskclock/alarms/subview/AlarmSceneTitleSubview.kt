/*
 * Scene title row that uses the editable base field with its own hint and icon, and manages when
 * the delete icon is shown. The icon starts visible, overriding the base's hidden default. On
 * focus change it shows only when the field is focused and non-empty. On each text change it shows
 * whenever the text is non-empty, regardless of focus.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R

class AlarmSceneTitleSubview : BaseSetAlarmEditableSubView {

	/**
	 * Missing attrs become null and the style becomes 0 before reaching the base constructor.
	 */
	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun initViews() {
		super.initViews()

		mEditText?.setHint(R.string.scene_edit_title_hint)
		mIcon?.setImageResource(R.drawable.t_icon_dialog_title)

		setIconDeleteVisibility(View.VISIBLE)
		// Losing focus hides the icon even when there is text; regaining focus shows it again if
		// text is present.
		mEditText?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
			if (hasFocus && !TextUtils.isEmpty(mEditText?.text)) setIconDeleteVisibility(View.VISIBLE)
			else setIconDeleteVisibility(View.GONE)
		}
		// This watcher is added after the base class's watcher, so both run on every change.
		mEditText?.addTextChangedListener(object: TextWatcher{
			override fun afterTextChanged(s: Editable?) {}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				if (TextUtils.isEmpty(mEditText?.text)) setIconDeleteVisibility(View.GONE)
				else setIconDeleteVisibility(View.VISIBLE)
			}
		})
	}

}
