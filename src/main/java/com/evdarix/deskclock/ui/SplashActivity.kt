/*
 * Routes each start through either a timed splash or a privacy consent step, depending on whether
 * consent was stored earlier. With consent, the splash stub is inflated with its background
 * hidden, and a launch of DeskClock is posted 2 s later; that runnable is kept so onDestroy can
 * remove it. Without consent, the privacy stub is inflated, and accepting stores the flag and
 * launches at once. launchDeskClock starts DeskClock and finishes this activity so Back does not
 * return to the splash.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import com.android.absbase.utils.concurrent.TaskExecutor
import com.evdarix.deskclock.DeskClock
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DeskclockSettings

/**
 * [Activity] to show the splash page.
 */
class SplashActivity : Activity() {

    private var launchRunnable: Runnable? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Read on every onCreate, so the choice between splash and consent is made again each time
        // the activity is created.
        val isSeen: Boolean = DeskclockSettings.isPrivacyAccepted()
        if (isSeen) {
            val splashView =
                (findViewById<View>(R.id.viewstub_splash) as ViewStub)
                    .inflate() as RelativeLayout
            val background: ImageView? =
                splashView.findViewById<ImageView>(R.id.iv_background)
            val icon: View? = splashView.findViewById<View>(R.id.icon)
            val title: View? = splashView.findViewById<View>(R.id.title)
            // hide background
            background?.setVisibility(View.GONE)
            // Back during the splash finishes this activity; the launch then no longer happens.
            val launchRunnable: Runnable = Runnable { if (!isFinishing) launchDeskClock(this@SplashActivity) }
            this.launchRunnable = launchRunnable
            TaskExecutor.postToMainDelayed(launchRunnable, 2000)
        } else {
            val privacyView: SplashPrivacyView =
                (findViewById<View>(R.id.viewstub_privacy_check) as ViewStub)
                    .inflate() as SplashPrivacyView
            privacyView.setOnPrivacyViewClickListener(object : SplashPrivacyView.PrivacyAcceptListener { override fun onPrivacyAccepted() {
                DeskclockSettings.markPrivacyAccepted()
                launchDeskClock(this@SplashActivity)
            } })
        }
        // Counted on every onCreate whichever branch ran, including when this activity is
        // recreated.
        DeskclockSettings.dailyCount = DeskclockSettings.dailyCount + 1
    }

    public override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash left before its 2 s drops the pending launch, which would otherwise hold on to
        // this activity until then.
        launchRunnable?.let { TaskExecutor.removeFromMain(it) }
    }

    companion object {
        /**
         * Finishing after startActivity removes the splash from the back stack.
         */
        private fun launchDeskClock(activity: SplashActivity) {
            val intent: Intent = Intent(activity, DeskClock::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
