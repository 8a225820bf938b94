/*
 * Shows the app version and opens two external pages when their rows are tapped. onCreate sets the
 * layout before it looks up any view. It formats the package version name with a V prefix, so
 * version 2.1 shows as V2.1.
 */
package com.evdarix.deskclock.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ads.cache.ripple.helper.AdHelper
import com.bumi.ads.core.AdDebugFlags
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.PackageUtils
import com.evdarix.deskclock.BaseActivity
import com.evdarix.deskclock.R

class AboutActivity : BaseActivity(), View.OnClickListener {
    private var versionView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<View>(R.id.about_ad)?.setOnClickListener(this)
        findViewById<View>(R.id.about_privacy)?.setOnClickListener(this)

        versionView = findViewById(R.id.about_version)

        val version = PackageUtils.getPackageVersionName(this@AboutActivity, packageName)
        val versionText = String.format("V%s", version)

        versionView?.text = versionText
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.about_ad -> {
                // The ad information page always opens; only debuggable builds also call
                // AdHelper.onAdInfoClick.
                PackageUtils.openUri(this@AboutActivity,adUrl)
                if (!DebugChecker.isDebuggable()) {
                    val debug = AdDebugFlags.Companion
                } else {
                    AdHelper.onAdInfoClick()
                }
            }
            R.id.about_privacy -> PackageUtils.openUri(this@AboutActivity, "https://app.example/privacy")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        private val adUrl = "https://m.facebook.com/ads/audience_network/"

        /**
         * Starts the screen from any Context. FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint
         * on the activity that is left behind.
         */
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

}
