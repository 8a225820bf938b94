/*
 * Reports each ad-load stage as an analytics event named from the prefix, so prefix scene gives
 * scene_request, scene_fill and scene_show, each tagged with the unit id. When an ad fills, it
 * builds a FlowAdView tied to the request's cache key and places it in the fragment's ad
 * container; if that container is null by then, as after onDestroy, the safe calls add nothing.
 */
package com.evdarix.deskclock.scene

import android.view.View
import com.ads.cache.AdLoadCallback
import com.ads.cache.AdRequest
import com.M.M.M.ripple.Ad
import com.ads.core.report.EventReporter
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ad.AdItem
import com.evdarix.deskclock.ad.FlowAdView

class SceneAdListener
internal constructor(private val adFragment: SceneFragment,
                     private val prefix: String,
                     private val unitId: String,
                     private val request: AdRequest) : AdLoadCallback {

    override fun onAdRequested() {
        EventReporter.track("${prefix}_request", "unitid", unitId)
    }

    override fun onAdCached(ad: Ad) {
    }

    override fun onAdFailed(err: String) {
        // The error text from the load is attached under reqerror.
        EventReporter.track("${prefix}_falid", "unitid", unitId, "reqerror", err)
    }

    override fun onAdFilled(ad: Ad) {
        val cacheKey = request.cacheKey
        EventReporter.track("${prefix}_fill", "unitid", unitId)
        val adItem = AdItem(cacheKey)
        adItem.hide()
        // Stored on the fragment so onDestroy can close it.
        adFragment.adView = FlowAdView.create()
        adFragment.adView?.setAdLayoutId(R.layout.ad_flow_view)
        adFragment.adView?.setAdItem(adItem)
        adFragment.adView?.setTitleLayoutVisibility(View.GONE)
        adFragment.adContainer?.addView(adFragment.adView)
        adFragment.adContainer?.visibility = View.VISIBLE
    }

    override fun onAdClicked(ad: Ad) {
        val cacheKey = request.cacheKey
        EventReporter.track("${prefix}_click", "unitid", unitId)
    }

    override fun onAdShown(ad: Ad) {
        EventReporter.track("${prefix}_show", "unitid", unitId)
    }
}
