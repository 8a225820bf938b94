/*
 * Loads an AppLovin interstitial through the SDK ad service and shows it in a newly created
 * AppLovinInterstitialAd. startLoad passes the received AppLovinAd to onAdLoaded, and showAd reads
 * it back from adObject, attaches display, click and video listeners, then renders it with unitId.
 * Display and hide map to onShown and onClosed, and a failed show ends in destroy.
 */
package com.renbezo.applovin

import android.content.Context
import android.text.TextUtils
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize

class AppLovinInterstitialAd2 constructor(context: Context) : BaseAd(),
    AdInterface {
    private val appContext: Context? = context.applicationContext
    override fun getAdType(): Int {
        return 41
    }

    override fun setUnitId(unitId: String) {
        // Empty IDs are handled as in the banner: the base setter gets "null", and unitId keeps
        // the empty value.
        if (TextUtils.isEmpty(unitId)) {
            super.setUnitId("null")
            this.unitId = unitId
        } else {
            super.setUnitId(unitId)
        }
    }

    override fun startLoad() {
        if (AppLovinManager.sdk == null) {
            onAdError("applovin not init...")
            return
        }
        AppLovinManager.sdk!!.getAdService()
            .loadNextAd(AppLovinAdSize.INTERSTITIAL, object : AppLovinAdLoadListener {
                override fun adReceived(ad: AppLovinAd) {
                    onAdLoaded(ad)
                }

                override fun failedToReceiveAd(errorCode: Int) {
                    onAdError("errorCode$errorCode")
                }
            })
    }

    /**
     * Nothing to release here: the loaded ad is a plain AppLovinAd, and each show builds its own
     * interstitial.
     */
    override fun destroyAd(ad: Any?) {}
    override fun showAd() {
        val appLovinAd = adObject as? AppLovinAd
        // With no loaded ad, or an ad object that is not an AppLovinAd, showing does nothing.
        if (appLovinAd == null) {
            return
        }
        // sdk and appContext are asserted non-null, so this relies on sdk having been available
        // when the ad loaded.
        val appLovinInterstitialAd =
            AppLovinInterstitialAd.create(
                AppLovinManager.sdk!!, appContext!!
            )
        try {
            // If the interstitial reports isShowing, its declared field p is set to false by
            // reflection; any failure, such as a missing field, is only printed, and showing
            // continues.
            if (appLovinInterstitialAd.isShowing) {
                val field = appLovinInterstitialAd.javaClass.getDeclaredField("p")
                field.isAccessible = true
                field[appLovinInterstitialAd] = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        appLovinInterstitialAd.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(appLovinAd: AppLovinAd) {
                onShown()
            }

            override fun adHidden(appLovinAd: AppLovinAd) {
                onClosed()
            }
        })
        appLovinInterstitialAd.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(appLovinAd: AppLovinAd?) {
                onClicked()
            }
        })
        appLovinInterstitialAd.setAdVideoPlaybackListener(AppLovinVideoListener())
        try {
            //展示广告,传入AppLovinAd实例和广告单元ID
            appLovinInterstitialAd.showAndRender(appLovinAd, unitId)
        } catch (e: Exception) {
            e.printStackTrace()
            // If showing throws, the ad is torn down through destroy.
            destroy()
        }
    }
}
