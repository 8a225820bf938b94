/*
 * FrameLayout that, once its children are inflated, finds its click layout and ad content
 * container by id, and returns the ViewHolder held by adIconView's adViewInterface, or null while
 * adIconView is null.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.all.`in`.one.R

@Suppress("unused")
class SidebarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ViewCallbacks {

    private var clickLayout: View? = null
    private var adIconView: BaseAdView? = null
    private val adWidth = 320
    private var contentLayout: ViewGroup? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Runs after inflation so the children exist; findViewById gives null if an id is absent.
        clickLayout = findViewById(R.id.native_ad_style1_click_layout)
        contentLayout = findViewById(R.id.ad_content)
    }

    fun getAdView(): ViewHolder? {
        return adIconView?.adViewInterface
    }


    fun setAdTouchStyle(style: Int) {
    }
}
