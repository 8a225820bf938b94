/*
 * Loads one Google Mobile Ads native ad, which may arrive as a unified, app-install or content ad.
 * It exposes that ad's text, images, rating and a bound view through the BaseAd and NativeAdSource
 * members. startLoad turns AdOptions into request options, and all three formats end in
 * onAdLoaded, which records video state before handing the ad to the base class. createAdView
 * wraps a ViewHolder's views in the SDK ad view that matches the format, adds a MediaView, the
 * holder layout and a badge, then binds the ad. adChoicesPlacement and mediaView carry state from
 * startLoad and createAdView to later calls.
 */
package com.ads.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.view.ViewHolder
import com.android.absbase.utils.DeviceInfo
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import java.util.Locale

class AdMobNativeAdapter private constructor(context: Context, private val adOptions: AdMobNativeAdapter.AdOptions) : BaseAd(), NativeAdSource {

    /**
     * It can not be activity context
     */
    private val appContext: Context = context.applicationContext
    /**
     * The MediaView made by the latest createAdView call whose holder had a media group, or null
     * otherwise; unregisterView(View) detaches it from its parent.
     */
    private var mediaView: com.google.android.gms.ads.formats.MediaView? = null
    /**
     * Reset to false on every onAdLoaded, then set from the loaded ad's VideoController.
     */
    private var isVideo: Boolean = false
    private var videoController: com.google.android.gms.ads.VideoController? = null
    /**
     * startLoad overwrites this from the options and the locale. createAdView reads it to put the
     * badge in the opposite corner, so a view built before any load uses the top-left value.
     */
    private var adChoicesPlacement = com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_LEFT

    /**
     * Uses a fresh AdOptions with its defaults: landscape images, AdChoices top right, video
     * starting muted, video callbacks off, images not returned as URLs only, and a single image.
     */
    constructor(context: Context) : this(context, AdOptions.AdOptionsBuilder().options)

    override fun getAdType(): Int {
        return 23
    }

    override fun startLoad() {
        val requestBuilder = PublisherAdRequest.Builder()
        if (debug) {
            requestBuilder.addTestDevice(AdUtils.deviceId)
        }
        val request = requestBuilder.build()
        if (debug && !request.isTestDevice(appContext)) {
            throw RuntimeException("admob add test device faild....")
        }

        // The options are read on each startLoad call, so changes made to adOptions take effect at
        // the next load.
        var returnUrlsForImageAssets = adOptions.returnUrlsForImages
        var imageOrientation = adOptions.imageOrientation
        var requestMultipleImages = adOptions.requestMultipleImages
        adChoicesPlacement = adOptions.adChoicesOption

        // Layout direction from the locale is read only on API 17 and up; on older devices the
        // configured placement stays. In a right-to-left locale the placement becomes top-left
        // whatever adChoicesOption says; for example, the default TOP_RIGHT turns into TOP_LEFT.
        if (Build.VERSION.SDK_INT >= 17) {
            val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            if (android.util.LayoutDirection.RTL == direction) {
                adChoicesPlacement = com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_LEFT
            }
        }
        val videoOptions = VideoOptions.Builder().setStartMuted(adOptions.startMuted).build()
        val options = com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(returnUrlsForImageAssets)
                .setImageOrientation(imageOrientation)
                .setRequestMultipleImages(requestMultipleImages)
                .setAdChoicesPlacement(adChoicesPlacement)
                .setVideoOptions(videoOptions)
                .build()

        // The AdLoader decides which format arrives, and all three routes end in the same
        // onAdLoaded override. Of the listener events, only failure, leave-application and
        // impression are passed on.
        val adLoader = com.google.android.gms.ads.AdLoader.Builder(appContext, unitId)
                .forContentAd({ loadedAd -> onAdLoaded(loadedAd) })
                .forAppInstallAd({ loadedAd -> onAdLoaded(loadedAd) })
                .forUnifiedNativeAd({ loadedAd -> onAdLoaded(loadedAd) })
                .withNativeAdOptions(options)
                .withAdListener(object : com.google.android.gms.ads.AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // The raw code is only prefixed here, so code 3 becomes the message
                        // "admob:3", unlike the express adapter, which maps codes through AdUtils.
                        onAdError("admob:" + errorCode)
                    }

                    override fun onAdOpened() {

                    }

                    override fun onAdLeftApplication() {
                        onClicked()
                    }

                    override fun onAdClosed() {

                    }

                    override fun onAdLoaded() {

                    }

                    override fun onAdImpression() {
                        // Shown is reported on the SDK impression, not in registerView.
                        onShown()
                    }

                    override fun onAdClicked() {
                    }
                })
                .build()
        adLoader.loadAd(request)
    }

    /**
     * Each format exposes its own VideoController, stored for later use, with isVideo taken from
     * hasVideoContent. Lifecycle callbacks are attached only when disableVideoCallbacks is false
     * and the ad has video, so with the default options they are never attached. An object of any
     * other type leaves the controller null and isVideo false.
     */
    override protected fun onAdLoaded(adObject: Any) {
        isVideo = false

        this.videoController = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                val videoController = adObject.videoController
                isVideo = videoController.hasVideoContent()
                videoController
            }
            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                val videoController = adObject.videoController
                isVideo = videoController.hasVideoContent()
                videoController
            }
            is com.google.android.gms.ads.formats.NativeContentAd -> {
                val videoController = adObject.videoController
                isVideo = videoController.hasVideoContent()
                videoController
            }
            else -> null
        }

        videoController?.apply {
            if (!adOptions.disableVideoCallbacks && isVideo) {
                videoLifecycleCallbacks = VideoLifecycleListener()
                aspectRatio
            }
        }

        super.onAdLoaded(adObject)
    }

    /**
     * Each native format is destroyed through its own type; null and objects of any other type are
     * ignored.
     */
    override fun destroyAd(adObject: Any?) {
        when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.destroy()
            }
            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.destroy()
            }
            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.destroy()
            }
        }
    }

    override fun registerView(container: View, socialContext: View?, clickableViews: List<View>?) {
        super.registerView(container, socialContext, clickableViews)
    }

    override fun unregisterView() {
        // Closing is reported on unregister, while registerView adds nothing to the base
        // behaviour.
        super.unregisterView()
        onClosed()
    }

    @Synchronized
    fun createAdView(context: Context, adView: ViewHolder?): View? {
        if (null == adView) return null
        val adObject = adObject
        val titleView = adView.titleView
        val imageView = adView.rightIcon
        val bodyView = adView.subtitleView
        val ctaView = adView.actionView
        val logo = adView.leftIcon
        // Roles map the same way for every format: titleView is the headline, rightIcon the image,
        // subtitleView the body, actionView the call to action and leftIcon the icon.
        val adContainer = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {

                val adView = com.google.android.gms.ads.formats.UnifiedNativeAdView(context)

                if (null != titleView) {
                    adView.headlineView = titleView
                }

                if (null != imageView) {
                    adView.imageView = imageView
                }

                if (null != bodyView) {
                    adView.bodyView = bodyView
                }

                if (null != ctaView) {
                    adView.callToActionView = ctaView
                }

                if (null != logo) {
                    adView.iconView = logo
                }
                adView
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                val adView = com.google.android.gms.ads.formats.NativeAppInstallAdView(context)

                if (null != titleView) {
                    adView.headlineView = titleView
                }

                if (null != imageView) {
                    adView.imageView = imageView
                }

                if (null != bodyView) {
                    adView.bodyView = bodyView
                }

                if (null != ctaView) {
                    adView.callToActionView = ctaView
                }

                if (null != logo) {
                    adView.iconView = logo
                }
                adView
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                val adView = com.google.android.gms.ads.formats.NativeContentAdView(context)

                if (null != titleView) {
                    adView.headlineView = titleView
                }

                if (null != imageView) {
                    adView.imageView =  imageView
                }

                if (null != bodyView) {
                    adView.bodyView = bodyView
                }

                if (null != ctaView) {
                    adView.callToActionView = ctaView
                }

                // Content ads have no icon, so the holder's left icon shows the advertiser logo
                // instead. iconUrl and getIconDrawable do the same.
                if (null != logo) {
                    adView.logoView = logo
                }
                adView
            }
            else -> null
        }

        if (null == adContainer) return null

        // When the holder has a media group, its image view and root view are hidden. The group's
        // children are then replaced by one new MediaView that fills it, and that view is
        // registered on the ad view. Without a group, mediaView is reset to null.
        val mediaContainer = adView.mediaGroup
        this.mediaView = if (null != mediaContainer) {
            imageView?.visibility = View.GONE
            adView.rootView?.visibility = View.GONE
            val mediaView = com.google.android.gms.ads.formats.MediaView(context)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mediaContainer.removeAllViews()
            mediaContainer.addView(mediaView, layoutParams)

            when (adContainer) {
                is UnifiedNativeAdView -> {
                    adContainer.mediaView = mediaView
                }
                is NativeContentAdView -> {
                    adContainer.mediaView = mediaView
                }
                is NativeAppInstallAdView -> {
                    adContainer.mediaView = mediaView
                }
            }
            mediaView
        } else {
            null
        }

        // Without a MediaView the image view is made visible again, which undoes a hide left by an
        // earlier call on the same holder.
        if (null == this.mediaView && null != imageView) {
            imageView.visibility = View.VISIBLE
        }

        adView.adView?.apply {
            // A View can have only one parent, so the holder's ad layout is detached before it is
            // added to the new ad view. Otherwise addView would throw.
            val parent = this.parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }
        // The holder layout fills the ad view and is centred in it, so the SDK view wraps the
        // caller's own layout.
        val adViewLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        adViewLp.gravity = Gravity.CENTER
        adContainer.addView(adView.adView, adViewLp)
        // Show admob Icon
        val adBadge = ImageView(context)
        adBadge.setImageResource(R.drawable.admob_ad_badge)
        // The badge is wrap-content with a top-left default, which stays when the placement
        // matches none of the four cases below.
        val adBadgeParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        adBadgeParams.gravity = Gravity.LEFT or Gravity.TOP

        // The badge goes to the side opposite the AdChoices icon
        when (adChoicesPlacement) {
            com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_LEFT -> adBadgeParams.gravity = Gravity.RIGHT or Gravity.TOP
            // With the default TOP_RIGHT placement, the badge ends up at LEFT|TOP.
            com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_RIGHT -> adBadgeParams.gravity = Gravity.LEFT or Gravity.TOP
            com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> adBadgeParams.gravity = Gravity.LEFT or Gravity.BOTTOM
            com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> adBadgeParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
        }

        // BADGE_SIZE is given in dp and converted to pixels for this device, then used as the
        // minimum width and height, so the badge is at least that size even with a smaller
        // drawable.
        val adBadgeSize = DeviceInfo.dipToPx(AppContext.getContext(), BADGE_SIZE.toFloat())
        adBadge.minimumWidth = adBadgeSize
        adBadge.minimumHeight = adBadgeSize
        adContainer.addView(adBadge, adBadgeParams)
        // Brings the badge in front of the holder layout that was added first and fills the
        // container.
        adContainer.bringChildToFront(adBadge)
        // setNativeAd comes last, after every asset view and child is in place. Each container
        // type was created from exactly one ad type in the first when, and adObject was read once
        // into a local, so each cast matches that branch.
        when (adContainer) {
            is UnifiedNativeAdView -> {
                adContainer.setNativeAd(adObject as com.google.android.gms.ads.formats.UnifiedNativeAd)
            }

            is NativeContentAdView -> {
                adContainer.setNativeAd(adObject as com.google.android.gms.ads.formats.NativeAd)
            }

            is NativeAppInstallAdView -> {
                adContainer.setNativeAd(adObject as com.google.android.gms.ads.formats.NativeAd)
            }
        }
        return adContainer
    }

    /**
     * Gives the first image's URI as a string. It is null when adObject is not a native type, when
     * the image list is null or empty, or when that image or its URI is null.
     */
    override fun coverImageUrl(): String? {
        val adObject = adObject

        val images = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.images
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.images
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.images
            }
            else -> {
                null
            }
        }

        return if (null != images && !images.isEmpty()) {
            val image = images[0]
            image?.let {
                image.uri?.toString()
            }
        } else {
            null
        }
    }

    /**
     * Follows the same rules as coverImageUrl but returns the first image's drawable instead of
     * its URI.
     */
    override fun getImageDrawable(): Drawable? {

        val adObject = adObject

        val images = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.images
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.images
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.images
            }
            else -> {
                null
            }
        }

        return if (null != images && !images.isEmpty()) {
            val image = images[0]
            image?.let {
                image.drawable
            }
        } else {
            null
        }
    }

    /**
     * Gives the icon's URI as a string, or null for other objects or when the icon or its URI is
     * missing.
     */
    override fun iconUrl(): String? {
        val adObject = adObject
        val icon = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.icon
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.icon
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.logo
            }
            else -> {
                null
            }
        }

        return icon?.run {
            icon.uri?.toString()
        }
    }

    override fun getIconDrawable(): Drawable? {

        val adObject = adObject
        val icon = when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.icon
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.icon
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.logo
            }
            else -> {
                null
            }
        }

        return icon?.run {
            icon.drawable
        }
    }

    /**
     * Only unified and app-install ads carry a star rating. Content ads, other objects and a
     * missing rating all give 0f, so 0f cannot tell "no rating" from a real zero. A rating of 4.5
     * comes back as 4.5f.
     */
    override fun rating(): Float {

        val adObject = adObject
        return when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.starRating?.toFloat()
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.starRating?.toFloat()
            }

            else -> 0f
        } ?: 0f
    }

    /**
     * Turns a nullable CharSequence from the SDK into a String and keeps null as null;
     * callToAction, body and title use it.
     */
    private fun CharSequence?.toStringOrNull(): String? {
        return if (null == this) null else this.toString()
    }

    override fun callToAction(): String? {
        val adObject = adObject
        return when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.callToAction.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.callToAction.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.callToAction.toStringOrNull()
            }
            else -> {
                null
            }
        }
    }

    override fun body(): String? {
        val adObject = adObject
        return when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.body.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.body.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.body.toStringOrNull()
            }
            else -> {
                null
            }
        }
    }

    override fun title(): String? {
        val adObject = adObject
        return when (adObject) {
            is com.google.android.gms.ads.formats.UnifiedNativeAd -> {
                adObject.headline.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeAppInstallAd -> {
                adObject.headline.toStringOrNull()
            }

            is com.google.android.gms.ads.formats.NativeContentAd -> {
                adObject.headline.toStringOrNull()
            }
            else -> {
                null
            }
        }
    }

    /**
     * There is no prebuilt content view; callers get a view through createAdView.
     */
    override fun getContentView(): View? {
        return null
    }

    /**
     * The argument is not used. Only the MediaView from the last createAdView is removed from its
     * parent, and the field keeps pointing at it.
     */
    override fun unregisterView(view: View?) {
        this.mediaView?.apply {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    companion object {
        /**
         * Minimum badge edge in dp, shared by all instances.
         */
        private var BADGE_SIZE = 15
    }

    /**
     * The private constructor means instances come only from AdOptionsBuilder; the fields stay
     * mutable afterwards and are read at each startLoad.
     */
    class AdOptions private constructor() {
        var returnUrlsForImages = false
        var requestMultipleImages = false
        var imageOrientation = com.google.android.gms.ads.formats.NativeAdOptions.ORIENTATION_LANDSCAPE
        var adChoicesOption = com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_RIGHT
        var startMuted = true
        var disableVideoCallbacks = true

        /**
         * Creates one AdOptions when constructed and exposes it; callers set the fields on it
         * directly.
         */
        class AdOptionsBuilder {
            val options: AdOptions = AdOptions()
        }
    }

    /**
     * Every override only calls the base implementation, so attaching this listener has no effect
     * beyond the base callbacks.
     */
    class VideoLifecycleListener : VideoController.VideoLifecycleCallbacks() {

        override fun onVideoStart() {
            super.onVideoStart()

        }

        override fun onVideoPlay() {
            super.onVideoPlay()
        }

        override fun onVideoPause() {
            super.onVideoPause()
        }

        override fun onVideoEnd() {
            super.onVideoEnd()
        }

        override fun onVideoMute(isMute: Boolean) {
            super.onVideoMute(isMute)
        }
    }
}
