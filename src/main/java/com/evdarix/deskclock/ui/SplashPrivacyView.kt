/*
 * Shows the privacy consent step and reports acceptance to a single PrivacyAcceptListener. The
 * tick icon toggles agreed, which enables or disables the agree button and swaps the tick and
 * button images. An underlined text opens the privacy policy, and the agree button notifies the
 * listener and hides this view. onFinishInflate binds the child views that onClick relies on, so
 * it has to have run before any click arrives.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.PackageUtils
import com.evdarix.deskclock.R

class SplashPrivacyView : RelativeLayout, View.OnClickListener {
    private var checkIcon: ImageView? = null
    private var privacyText: TextView? = null
    private var checkText: TextView? = null
    private var agreeButton: Button? = null

    /**
     * Starts ticked, so the agree button works until the tick is first toggled off.
     */
    private var agreed: Boolean = true
    private var privacyListener: PrivacyAcceptListener? = null

    /**
     * Constructor used when the view is inflated from XML, as happens when SplashActivity inflates
     * its ViewStub.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    )

    constructor(context: Context) : super(context)

    override fun onFinishInflate() {
        super.onFinishInflate()

        checkIcon = findViewById<View>(R.id.iv_check_privacy) as ImageView
        checkText = findViewById<View>(R.id.tv_check_privacy) as TextView
        privacyText = findViewById<View>(R.id.tv_privacy_pre) as TextView
        agreeButton = findViewById<View>(R.id.btn_privacy_check) as Button

        val config = getResources().getConfiguration()
        // Under RTL the two text views exchange strings, and the underline and link click move
        // from checkText to privacyText; in either direction only one of them opens the policy.
        // setFlags replaces all paint flags, so anti-aliasing is set along with the underline.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            privacyText!!.setText(R.string.privacy_message)
            checkText!!.setText(R.string.privacy_message_pre)
            privacyText!!.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            privacyText!!.setOnClickListener(this)
        } else {
            checkText!!.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            checkText!!.setOnClickListener(this)
        }
        checkIcon!!.setOnClickListener(this)
        agreeButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_check_privacy -> {
                // E.g. from the initial true, one tap makes it false: the button stops taking
                // clicks and shows the disabled background. A second tap restores both.
                agreed = !agreed
                agreeButton!!.setClickable(agreed)
                agreeButton!!.setBackgroundResource(
                    if (agreed) R.drawable.button_bg_normal
                    else R.drawable.button_bg_disabled
                )
                checkIcon!!.setImageResource(
                    if (agreed) R.drawable.privacy_icon_choose
                    else R.drawable.privacy_icon_choose_bg
                )
            }

            R.id.tv_privacy_pre, R.id.tv_check_privacy -> PackageUtils.openUri(
                getContext(), "https://privacy.example/policy"
            )

            // Without a listener the click is ignored and the view stays shown.
            R.id.btn_privacy_check -> if (privacyListener != null) {
                privacyListener!!.onPrivacyAccepted()
                setVisibility(View.GONE)
            }
        }
    }

    interface PrivacyAcceptListener {
        fun onPrivacyAccepted()
    }

    fun setOnPrivacyViewClickListener(listener: PrivacyAcceptListener) {
        privacyListener = listener
    }
}
