/*
 * Loads a Google Mobile Ads native ad in either the app-install or the content format, and exposes
 * its assets along with a ready-built ad view. startLoad turns AdConfig into SDK options, moving
 * AdChoices to the top left for right-to-left locales, and registers one listener for each format.
 * Both listeners lead into onAdLoaded, which works out whether a MediaView should be used before
 * the ad goes to the base class. createNativeAdView then wraps a ViewHolder's views in the SDK
 * view that matches the format, swaps in a MediaView for video, and adds a badge opposite the
 * AdChoices icon. The asset getters read adObject and branch on the same two formats.
 */
package com.ads.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView

import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.view.ViewHolder
import com.android.absbase.utils.DeviceInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAdView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView

import java.util.Locale

class AdmobNativeAd(context: Context) : BaseAd(), NativeAdSource {
    /**
     * hasVideo and mediaViewEnabled are worked out again on every onAdLoaded, and
     * createNativeAdView reads mediaViewEnabled to decide between a MediaView and the image view.
     */
    private var hasVideo: Boolean = false
    private val context: Context = context.applicationContext
    private var videoController: VideoController? = null
    private var mediaViewEnabled: Boolean = false
    /**
     * This is copied from config in startLoad and may be replaced there for right-to-left locales;
     * createNativeAdView reads it to place the badge, so the badge follows the placement of the
     * latest request.
     */
    private var adChoicesPlacement: Int = 0
    private var config: AdConfig = AdConfig()

    /**
     * startLoad copies these settings into NativeAdOptions and VideoOptions. videoDisabled is read
     * only in onAdLoaded, where it keeps the MediaView off even when the ad has video.
     */
    class AdConfig {
        var returnUrlsForImages: Boolean = false
        var adChoicesPlacement: Int = 0
        var imageOrientation: Int = 0
        var videoDisabled: Boolean = false
        var startMuted: Boolean = false
    }

    /**
     * Every override only calls the SDK base class, so registering these callbacks changes no
     * state in this class.
     */
    internal class VideoCallbacks : VideoController.VideoLifecycleCallbacks() {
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

        override fun onVideoMute(muted: Boolean) {
            super.onVideoMute(muted)
        }
    }

    protected override fun startLoad() {
        val builder = PublisherAdRequest.Builder()
        if (debug)
            builder.addTestDevice(AdUtils.deviceId)
        val request = builder.build()
        // In debug, a null request counts the same as a device that is not a test device, and both
        // stop the load.
        if (debug && !(request?.isTestDevice(context) ?: false))
            throw RuntimeException("admob add test device faild....")
        var returnUrlsForImageAssets = config.returnUrlsForImages
        var imageOrientation = config.imageOrientation
        adChoicesPlacement = config.adChoicesPlacement
        // The layout-direction lookup needs API 17. Under a right-to-left default locale,
        // AdChoices is forced to the top left whatever config says; for example, a configured
        // top-right placement becomes top-left, and the badge then goes to the top right.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            val directionality = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            if (View.LAYOUT_DIRECTION_RTL == directionality) {
                adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT
            }
        }
        // The only video option set here is whether video starts muted, taken from config.
        val videoOptions = VideoOptions.Builder().setStartMuted(config.startMuted).build()
        val nativeOptions = NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(returnUrlsForImageAssets)
                .setImageOrientation(imageOrientation)
                .setAdChoicesPlacement(adChoicesPlacement)
                .setVideoOptions(videoOptions)
                .build()
        // Both formats end in onAdLoaded. A failure is reported as "admob:" plus the code, e.g.
        // "admob:3". A click counts when the user leaves the app, and a show counts on the SDK
        // impression.
        AdLoader.Builder(context, unitId)
                .forContentAd(object : NativeContentAd.OnContentAdLoadedListener {
                    // These calls go to this class's onAdLoaded override, not to the empty
                    // onAdLoaded of the AdListener below.
                    override fun onContentAdLoaded(contentAd: NativeContentAd) {
                        onAdLoaded(contentAd)
                    }
                })
                .forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
                    override fun onAppInstallAdLoaded(appInstallAd: NativeAppInstallAd) {
                        onAdLoaded(appInstallAd)
                    }
                })
                .withNativeAdOptions(nativeOptions)
                .withAdListener(object : AdListener() {
                    override fun onAdClosed() {
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        reportError(this@AdmobNativeAd, "admob:" + errorCode)
                    }

                    override fun onAdLeftApplication() {
                        reportClick(this@AdmobNativeAd)
                    }

                    override fun onAdOpened() {

                    }

                    override fun onAdLoaded() {

                    }

                    override fun onAdClicked() {

                    }

                    override fun onAdImpression() {
                        reportImpression(this@AdmobNativeAd)
                    }
                })
                .build()
                .loadAd(request)
    }

    /**
     * The flags are reset first, and then the controller of the loaded format is read. For
     * example, if a video ad arrives while config.videoDisabled is true, hasVideo becomes true but
     * mediaViewEnabled stays false, so createNativeAdView keeps the image view. The video
     * callbacks are attached before super.onAdLoaded passes the ad on.
     */
    protected override fun onAdLoaded(adObj: Any) {
        hasVideo = false
        mediaViewEnabled = false
        if (adObj is NativeAppInstallAd) {
            videoController = adObj.videoController
        } else if (adObj is NativeContentAd) {
            videoController = adObj.videoController
        }
        hasVideo = if (null == videoController) false else videoController!!.hasVideoContent()
        if (!config.videoDisabled && videoController != null && hasVideo) {
            mediaViewEnabled = true
            if (videoController != null)
                videoController!!.setVideoLifecycleCallbacks(VideoCallbacks())
            if (videoController != null) {
                val ratio = videoController!!.aspectRatio
            }
        }
        super.onAdLoaded(adObj)
    }

    companion object {
        /**
         * The badge's minimum width and height in dp, converted with DeviceInfo.dipToPx in
         * createNativeAdView.
         */
        private var badgeSizeDp: Int = 15
        /**
         * A null value stays null; any other CharSequence becomes a String.
         */
        private fun toStringOrNull(str: CharSequence?): String? {
            return str?.toString()
        }

        private fun reportError(ad: AdmobNativeAd?, error: String) {
            ad?.onAdError(error)
        }

        private fun reportClick(ad: AdmobNativeAd?) {
            ad?.onClicked()
        }

        private fun reportImpression(ad: AdmobNativeAd?) {
            ad?.onShown()
        }
    }

    /**
     * Either native format is destroyed through its own destroy call; null or any other object is
     * ignored.
     */
    protected override fun destroyAd(adObj: Any?) {
        if (adObj is NativeAppInstallAd) {
            adObj.destroy()
        } else if (adObj is NativeContentAd) {
            adObj.destroy()
        }
    }

    fun onViewAttached(parentView: View?) {

    }

    override fun registerView(parent: View, adParent: View?, views: List<View>?) {
        super.registerView(parent, adParent, views)
    }

    /**
     * Unregistering is where this ad reports closed, since the native listener's onAdClosed does
     * nothing.
     */
    override fun unregisterView() {
        super.unregisterView()
        onClosed()
    }

    override fun unregisterView(view: View?) {
    }

    /**
     * Synchronized on this instance. Returns null when holder is null or adObject is neither
     * native format. leftIcon becomes the icon on app-install ads and the logo on content ads,
     * matching iconUrl.
     */
    @Synchronized
    fun createNativeAdView(context: Context, holder: ViewHolder?): View? {
        if (holder == null)
            return null
        var adView: View? = null
        // Mapping of ViewHolder slots to SDK slots: rightIcon goes to image, subtitleView to body,
        // and actionView to call to action. A null slot is simply not assigned.
        var titleView: View? = holder.titleView
        var imageView: View? = holder.rightIcon
        var bodyView: View? = holder.subtitleView
        var callToActionView: View? = holder.actionView
        var logoView: View? = holder.leftIcon
        var nativeAd: NativeAdView? = null
        if (adObject is NativeAppInstallAd) {
            nativeAd = NativeAppInstallAdView(context).also { v ->
                titleView?.let {
                    v.headlineView = it
                }
                imageView?.let {
                    v.imageView = it
                }
                bodyView?.let {
                    v.bodyView = it
                }
                callToActionView?.let {
                    v.callToActionView = it
                }
                logoView?.let {
                    v.iconView = it
                }
            }
        } else if (adObject is NativeContentAd) {
            nativeAd = NativeContentAdView(context).also { v ->
                titleView?.let {
                    v.headlineView = it
                }
                imageView?.let {
                    v.imageView = it
                }
                bodyView?.let {
                    v.bodyView = it
                }
                callToActionView?.let {
                    v.callToActionView = it
                }
                logoView?.let {
                    v.logoView = it
                }
            }
        }
        if (nativeAd == null)
            return null
        var mediaView: MediaView? = null
        // When video is enabled and the holder has a mediaGroup, the image view and
        // holder.rootView are hidden and a MediaView fills the mediaGroup. Without a mediaGroup,
        // the image view is used instead.
        if (mediaViewEnabled) {
            val container = holder.mediaGroup
            if (container != null) {
                imageView?.visibility = View.GONE
                val rootView = holder.rootView
                rootView?.visibility = View.GONE
                mediaView = MediaView(context)
                val mediaSize = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Clearing the container first means that repeated calls with the same holder do
                // not stack MediaViews.
                container.removeAllViews()
                container.addView(mediaView, mediaSize)
                if (nativeAd is NativeContentAdView)
                    nativeAd.mediaView = mediaView
                if (nativeAd is NativeAppInstallAdView)
                    nativeAd.mediaView = mediaView
            }
        }

        // This restores the image view when no MediaView is used, for example when the holder is
        // reused after a video ad had hidden it.
        if (mediaView == null && imageView != null)
            imageView.visibility = View.VISIBLE

        // The holder's ad layout goes inside the SDK ad view. A View may have only one parent,
        // so it is detached before addView.
        val view = holder.adView
        var parent: ViewParent? = view.parent
        if (null != parent && parent is ViewGroup) {
            parent.removeView(view)
        }
        // The holder's layout fills the SDK ad view and is centred within it.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
        .MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        nativeAd.addView(view, params)

        val badge = ImageView(context)
        badge.setImageResource(R.drawable.admob_ad_badge)
        // Top left is the default, and it stays in place when the placement matches none of the
        // four cases below.
        val badgeParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
        .WRAP_CONTENT).apply { gravity = Gravity.LEFT or Gravity.TOP }
        // the badge goes to the horizontally opposite corner of the AdChoices icon
        when (adChoicesPlacement) {
            NativeAdOptions.ADCHOICES_TOP_LEFT -> badgeParams.gravity = Gravity.RIGHT or Gravity.TOP
            NativeAdOptions.ADCHOICES_TOP_RIGHT -> badgeParams.gravity = Gravity.LEFT or Gravity.TOP
            NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> badgeParams.gravity = Gravity.LEFT or Gravity.BOTTOM
            NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> badgeParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
        }
        val badgeSize = DeviceInfo.dipToPx(AppContext.getContext(), badgeSizeDp.toFloat())
        badge.minimumWidth = badgeSize
        badge.minimumHeight = badgeSize
        nativeAd.addView(badge, badgeParams)
        // The badge is brought to the front so it draws above the ad layout, which was added
        // first.
        nativeAd.bringChildToFront(badge)
        adView = nativeAd
        // The native ad is set last, after every asset view and child has been assigned and added.
        // nativeAd is only non-null when adObject matched one of the two NativeAd formats.
        nativeAd.setNativeAd((adObject as NativeAd))

        return adView
    }

    override fun getContentView(): View? {
        return null
    }

    override fun getAdType(): Int {
        return 23
    }

    /**
     * Only the first image is used; a missing or empty list gives null.
     */
    override fun coverImageUrl(): String? {
        val ad = adObject
        var images: List<NativeAd.Image>? = null
        if (ad is NativeAppInstallAd) {
            images = ad.images
        } else if (ad is NativeContentAd) {
            images = ad.images
        }
        if (images == null || images.isEmpty()) return null
        val image = images[0]
        val uri = image.uri
        return uri.toString()
    }

    /**
     * Like coverImageUrl, but returns the first image's drawable. When returnUrlsForImages is set,
     * the SDK does not download image assets, so this can be null even though a URI exists.
     */
    override fun getImageDrawable(): Drawable? {
        val ad = adObject
        var images: List<NativeAd.Image>? = null
        if (ad is NativeAppInstallAd) {
            images = ad.images
        } else if (ad is NativeContentAd) {
            images = ad.images
        }
        if (images == null || images.isEmpty()) return null
        val image = images[0]
        return image.drawable
    }

    /**
     * App-install ads give their icon and content ads give their logo; a missing image or URI
     * gives null.
     */
    override fun iconUrl(): String? {
        val ad = adObject
        var image: NativeAd.Image? = null
        if (ad is NativeAppInstallAd) {
            image = ad.icon
        } else if (ad is NativeContentAd) {
            image = ad.logo
        }
        return image?.uri?.toString()
    }

    override fun getIconDrawable(): Drawable? {
        val ad = adObject
        var image: NativeAd.Image? = null
        if (ad is NativeAppInstallAd) {
            image = ad.icon
        } else if (ad is NativeContentAd) {
            image = ad.logo
        }
        return image?.drawable
    }

    /**
     * Only app-install ads carry a star rating. For example, a rating of 4.5 returns 4.5f, while a
     * missing rating or a content ad returns 0.
     */
    override fun rating(): Float {
        val ad = adObject
        if (ad is NativeAppInstallAd) {
            return ad.starRating?.toFloat() ?: 0f
        }
        return 0f
    }

    /**
     * The text getters share one pattern: they read the field of whichever format is loaded and
     * return null for any other adObject.
     */
    override fun callToAction(): String? {
        val ad = adObject
        if (ad is NativeAppInstallAd) {
            return toStringOrNull(ad.callToAction)
        } else if (ad is NativeContentAd) {
            return toStringOrNull(ad.callToAction)
        }
        return null
    }

    override fun body(): String? {
        val ad = adObject
        if (ad is NativeAppInstallAd) {
            return toStringOrNull(ad.body)
        } else if (ad is NativeContentAd) {
            return toStringOrNull(ad.body)
        }
        return null
    }

    override fun title(): String? {
        val ad = adObject
        if (ad is NativeAppInstallAd) {
            return toStringOrNull(ad.headline)
        } else if (ad is NativeContentAd) {
            return toStringOrNull(ad.headline)
        }
        return null
    }
}
