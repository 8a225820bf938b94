/*
 * Adapts an AppLovin native ad to the NativeAdSource interface, using the SDK held by
 * AppLovinManager, which has to be set before startLoad. Each load requests one ad and passes a
 * successful result to onAdLoaded on the main thread; text, rating and image URLs are then read
 * from adObject. registerView tracks the impression, which marks the ad as shown only if the
 * postback succeeds, and wires the given views to open the click target. getContentView builds a
 * carousel card media view whose learn-more button does the same. destroyAd does nothing, and
 * unregisterView(mediaView) destroys the card view.
 */
package com.renbezo.applovin

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.android.absbase.AppContext
import com.android.absbase.utils.concurrent.TaskExecutor
import com.applovin.nativeAds.AppLovinNativeAd
import com.applovin.nativeAds.AppLovinNativeAdLoadListener
import com.applovin.sdk.AppLovinPostbackListener
import com.applovin.view.AppLovinCarouselViewSettings
import com.applovin.view.InlineCarouselCardMediaView
import com.applovin.view.InlineCarouselCardState

class PopupAdapter(context: Context) : BaseAd(), NativeAdSource {

    companion object {
        fun notifyLoaded(adapter: PopupAdapter, nativeObject: Any) {
            adapter.onAdLoaded(nativeObject)
        }

        fun notifyFailed(adapter: PopupAdapter, errorMsg: String) {
            adapter.onAdError(errorMsg)
        }

        fun onImpressionSuccess(adapter: PopupAdapter) {
            adapter.onShown()
        }

        /**
         * Does nothing unless adObject is an AppLovinNativeAd. Otherwise it launches the click
         * target with the application context, or with AppContext when that is null, and then
         * reports a click.
         */
        fun openClickTarget(adapter: PopupAdapter) {
            val nativeAd = adapter.adObject as? AppLovinNativeAd
            if (nativeAd != null) {
                val context = adapter.appContext ?: AppContext.getContext()
                nativeAd.launchClickTarget(context)
                adapter.onClicked()
            }
        }
    }

    private val appContext: Context? = context.applicationContext

    init {
        // Turns off a static carousel setting, so the change applies to every carousel view in the
        // process, not just this adapter.
        AppLovinCarouselViewSettings.USE_VIDEO_SCREENSHOTS_AS_IMAGES = false
    }

    override fun setUnitId(unitId: String) {
        // For an empty id, the base setter receives the literal string "null", and unitId is then
        // assigned the original value.
        if (TextUtils.isEmpty(unitId)) {
            super.setUnitId("null")
            this.unitId = unitId
        } else {
            super.setUnitId(unitId)
        }
    }

    override fun startLoad() {
        // Without an SDK in AppLovinManager, the load fails at once.
        if (AppLovinManager.sdk == null) {
            notifyFailed(this, "applovin not init...")
            return
        }
        val sdk = AppLovinManager.sdk!!
        // Requests exactly one native ad.
        sdk.nativeAdService.loadNativeAds(1, object : AppLovinNativeAdLoadListener {
            override fun onNativeAdsLoaded(nativeAds: List<AppLovinNativeAd>?) {
                // A null or empty list, or a null first entry, is reported as the failure "loaded
                // size == 0".
                if (nativeAds == null || nativeAds.isEmpty() || nativeAds[0] == null) {
                    notifyFailed(this@PopupAdapter, "loaded size == 0")
                } else {
                    val impAd = nativeAds[0]
                    if (impAd is AppLovinNativeAd) {
                        // Only success is posted to the main thread; failures are reported on
                        // whatever thread the SDK calls back on.
                        TaskExecutor.postToMain(Runnable { notifyLoaded(this@PopupAdapter, impAd) })
                    } else {
                        notifyFailed(this@PopupAdapter, "loaded ad not AppLovinNativeAd:" + impAd!!.javaClass.name)
                    }
                }
            }

            override fun onNativeAdsFailedToLoad(errorCode: Int) {
                // The numeric code is appended to the message, so code 5 gives "errorCode5".
                notifyFailed(this@PopupAdapter, "errorCode$errorCode")
            }
        })
    }

    override fun destroyAd(nativeAd: Any?) {
        // Do-nothing
    }

    override fun coverImageUrl(): String? {
        return (adObject as? AppLovinNativeAd)?.imageUrl
    }

    override fun getIconDrawable(): Drawable? {
        return null
    }

    override fun iconUrl(): String? {
        return (adObject as? AppLovinNativeAd)?.iconUrl
    }

    override fun getImageDrawable(): Drawable? {
        return null
    }

    override fun registerView(parentView: View, icon: View?, clickableViews: List<View>?) {
        super.registerView(parentView, icon, clickableViews)
        if (adObject != null && adObject is AppLovinNativeAd) {
            val nativeAd = adObject as AppLovinNativeAd
            // Shown is reported only when the impression postback succeeds. A failed postback is
            // ignored, so the ad may never count as shown.
            nativeAd.trackImpression(object : AppLovinPostbackListener {
                override fun onPostbackSuccess(url: String) {
                    onImpressionSuccess(this@PopupAdapter)
                }

                override fun onPostbackFailure(url: String, errorCode: Int) {
                }
            })
            // The icon and every clickable view share one listener, which replaces any click
            // listener they already had.
            val clickListener = View.OnClickListener { openClickTarget(this@PopupAdapter) }
            icon?.setOnClickListener(clickListener)
            if (clickableViews != null && !clickableViews.isEmpty()) {
                for (clickableView in clickableViews) {
                    clickableView.setOnClickListener(clickListener)
                }
            }
        }
    }

    override fun unregisterView() {
        super.unregisterView()
        // Closed is reported on every unregister; the click listeners set in registerView are left
        // in place.
        onClosed()
    }

    override fun rating(): Float {
        // Returns 0 when adObject is not an AppLovinNativeAd.
        return (adObject as? AppLovinNativeAd)?.starRating ?: 0f
    }

    override fun callToAction(): String? {
        return (adObject as? AppLovinNativeAd)?.ctaText
    }

    override fun body(): String? {
        return (adObject as? AppLovinNativeAd)?.descriptionText
    }

    override fun title(): String? {
        return (adObject as? AppLovinNativeAd)?.title
    }

    override fun getContentView(): View? {
        var mediaView: View? = null
        if (adObject != null && adObject is AppLovinNativeAd) {
            // The card is given the ad, a fresh card state, the shared SDK and a main-thread
            // handler before setUpView. Its learn-more button then opens the click target, and
            // video autoplays.
            val mediaView1 = InlineCarouselCardMediaView(appContext)
            if (adObject != null && adObject is AppLovinNativeAd) {
                mediaView1.setAd(adObject as AppLovinNativeAd)
                mediaView1.cardState = InlineCarouselCardState()
                mediaView1.setSdk(AppLovinManager.sdk)
                mediaView1.uiHandler = Handler(Looper.getMainLooper())
                mediaView1.setUpView()
                mediaView1.setLearnMoreClickListener(LearnMoreClickListener(this))
                mediaView1.autoplayVideo()
            }
            mediaView = mediaView1
        }
        return mediaView
    }

    override fun unregisterView(mediaView: View?) {
        // Only InlineCarouselCardMediaView instances are destroyed; other views are ignored.
        if (mediaView is InlineCarouselCardMediaView) {
            mediaView.destroy()
        }
    }

    override fun getAdType(): Int {
        return 42
    }

    /**
     * Handles the card's learn-more button by opening the adapter's click target through the
     * companion helper.
     */
    internal class LearnMoreClickListener(private val popupAdapter: PopupAdapter) : View.OnClickListener {

        override fun onClick(v: View?) {
            openClickTarget(this.popupAdapter)
        }
    }
}
