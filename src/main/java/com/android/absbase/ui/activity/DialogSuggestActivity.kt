/*
 * A dialog-styled variant of the suggest activity that uses its own screen layout. After the base
 * class has loaded and attached an ad, it blanks the title view and stretches the window to the
 * display width. It finishes itself whenever it stops, so it never stays in the background.
 */
package com.android.absbase.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.`in`.one.R

class DialogSuggestActivity : SuggestActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(intent: Intent): Int {
        return R.layout.sc_splash_dialog
    }

    /**
     * The layout is adjusted only when the base load succeeded; on false the base has already
     * called finish.
     */
    override fun loadAd(intent: Intent): Boolean {
        if (!super.loadAd(intent)) {
            return false
        }
        // 适应title
        contentContainer?.parent?.let {
            // If the first child two levels above the content container is a TextView, its text is
            // cleared and coloured transparent rather than the view being removed.
            if (it is ViewGroup) {
                it.parent?.let { content ->
                    if (content is ViewGroup && content.childCount > 0) {
                        val child = content.getChildAt(0)
                        if (child is TextView) {
                            child.text = ""
                            child.setTextColor(Color.TRANSPARENT)
                        }
                    }
                }
            }
        }

        // 宽度适应
        val dialogWindow = window
        val windowManager = this.windowManager
        if (dialogWindow != null && windowManager != null) {
            val display = windowManager.defaultDisplay
            val lp = dialogWindow.attributes
            // The width comes from the default display in pixels, so the dialog window spans the
            // full screen width.
            lp.width = display.width
            dialogWindow.attributes = lp
        }
        return true
    }

    override fun onStop() {
        super.onStop()
        finish()
    }
}
