/*
 * A splash variant of the suggest activity that keeps the base ad loading and repeats its click
 * rules. Cancel, or a content tap when adType is 3, finishes; a content tap when adType is 2
 * pauses the ad view.
 */
package com.android.absbase.ui.activity

import android.content.Intent
import android.view.View
import com.all.`in`.one.R

class SplashSuggestActivity : SuggestActivity() {

    override fun loadAd(intent: Intent): Boolean {
        return super.loadAd(intent)
    }

    override fun onClick(paramView: View) {
        try {
            if (paramView.id == R.id.activity_cancel || adType == 3 && paramView.id == R.id.layout_activity) {
                finish()
            } else if (adType == 2 && paramView.id == R.id.layout_activity) {
                suggestView?.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
