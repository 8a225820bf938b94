/*
 * Loads one MoPub native ad and exposes its static fields (title, body, call to action, image and
 * icon URLs, rating and privacy icon) through the native ad source interface. startLoad builds a
 * NativeHolder and a MoPubNative request; the network listener either fills the holder and passes
 * it to onAdLoaded, or destroys it and reports an error. Every getter reads adObject and answers
 * only for a NativeHolder, and destroyAd releases the holder along with the renderer and
 * event-listener fields.
 */
package com.ads.mopub

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.NativeRendererHelper
import com.mopub.nativeads.StaticNativeAd

/**
 * MoPub native ad.
 */
class MoPubNativeAd(context: Context) : BaseAd(), NativeAdSource {

    private val appContext: Context = context.applicationContext

    /**
     * Filled by reflection from the loaded ad's base object; null when that read fails.
     */
    private var eventListener: BaseNativeAd.NativeEventListener? = null

    private var renderer: MoPubAdRenderer<StaticNativeAd>? = null

    /**
     * Bundles the request and its result so they are released together. This is the object passed
     * to onAdLoaded and read back through getAdObject.
     */
    inner class NativeHolder {
        var moPubNative: MoPubNative? = null
        var nativeAd: NativeAd? = null
        var staticAd: StaticNativeAd? = null

        /**
         * Clears each listener before destroying its object, then nulls all three fields so a
         * repeated call does nothing.
         */
        fun destroy() {
            nativeAd?.setMoPubNativeEventListener(null)
            nativeAd?.destroy()

            staticAd?.setNativeEventListener(null)
            staticAd?.destroy()

            moPubNative?.registerAdRenderer(null)
            moPubNative?.destroy()

            nativeAd = null
            staticAd = null
            moPubNative = null
        }
    }

    /**
     * Fallback renderer: it makes a bare View, renders nothing into it, and accepts only
     * StaticNativeAd.
     */
    class NativeRenderer : MoPubAdRenderer<StaticNativeAd> {
        override fun createAdView(context: Context, parent: ViewGroup?): View {
            return View(context)
        }

        override fun renderAdView(view: View, baseNativeAd: StaticNativeAd) {
        }

        override fun supports(baseNativeAd: BaseNativeAd): Boolean {
            return baseNativeAd is StaticNativeAd
        }

    }

    override fun startLoad() {
        // One holder per request; the listener closes over it, so success and failure both act on
        // this instance.
        val nativeHolder = NativeHolder()

        val moPubNative = MoPubNative(
            appContext,
            unitId!!,
            object : MoPubNative.MoPubNativeNetworkListener {

                override fun onNativeLoad(nativeAd: NativeAd) {
                    val baseNativeAd: BaseNativeAd? = nativeAd.baseNativeAd
                    // Stored on the instance whatever the type of the loaded ad.
                    eventListener = Factory.readListener(baseNativeAd)

                    if (baseNativeAd is StaticNativeAd) {
                        nativeAd.setMoPubNativeEventListener(object: NativeAd.MoPubNativeEventListener {
                            override fun onImpression(view: View?) {
                                onShown()
                            }

                            override fun onClick(view: View?) {
                                onClicked()
                            }
                        })

                        // The holder is filled and reported only when the inherited listener is
                        // non-null.
                        if (listener != null) {
                            nativeHolder.let {
                                it.nativeAd = nativeAd
                                it.staticAd = baseNativeAd
                                onAdLoaded(it)
                            }
                        }
                    } else {
                        // Attaching the NativeAd first lets holder.destroy release it together
                        // with the MoPubNative request.
                        nativeHolder.nativeAd = nativeAd
                        nativeHolder.destroy()

                        val error = "load success, but not StaticNativeAd"
                        onAdError(error)
                    }
                }

                override fun onNativeFail(errorCode: NativeErrorCode?) {
                    // Releases whatever the holder has so far, the request included, before
                    // reporting the error code or "unknown".
                    nativeHolder.destroy()

                    val error = errorCode?.toString() ?: "unknown"
                    onAdError(error)
                }
            }
        )

        // Uses the renderer field when it is set, otherwise a new NativeRenderer.
        renderer?.let {
            moPubNative.registerAdRenderer(it)
        } ?: run {
            moPubNative.registerAdRenderer(NativeRenderer())
        }

        // Must be set before makeRequest, so that holder.destroy in either callback can release
        // the request.
        nativeHolder.moPubNative = moPubNative
        moPubNative.makeRequest()
    }

    override fun destroyAd(nativeObject: Any?) {
        nativeObject?.let {
            if (it is NativeHolder) {
                it.destroy()
            }
        }

        // The renderer and event listener are cleared even when nativeObject is null or not a
        // NativeHolder.
        renderer = null
        eventListener = null
    }

    override fun coverImageUrl(): String? {
        // Null when adObject is absent or not a NativeHolder, and an empty string when the holder
        // has no static ad or no image URL; the text getters below follow the same pattern.
        return adObject?.let {
            if (it is NativeHolder) {
                it.staticAd?.mainImageUrl ?: ""
            } else {
                null
            }
        }
    }

    override fun getImageDrawable(): Drawable? {
        return null
    }

    override fun iconUrl(): String? {
        return adObject?.let {
            if (it is NativeHolder) {
                it.staticAd?.iconImageUrl ?: ""
            } else {
                null
            }
        }
    }

    override fun getIconDrawable(): Drawable? {
        return null
    }

    override fun rating(): Float {
        // Never null: a missing star rating, holder or adObject gives 0f, and a rating of 4.5
        // converts to 4.5f.
        return adObject?.let {
            if (it is NativeHolder) {
                (it.staticAd?.starRating ?: 0.0).toFloat()
            } else {
                0.0.toFloat()
            }
        } ?: 0.0.toFloat()
    }

    override fun callToAction(): String? {
        return adObject?.let {
            if (it is NativeHolder) {
                it.staticAd?.callToAction ?: ""
            } else {
                null
            }
        }
    }

    override fun body(): String? {
        return adObject?.let {
            if (it is NativeHolder) {
                it.staticAd?.text ?: ""
            } else {
                null
            }
        }
    }

    override fun title(): String? {
        return adObject?.let {
            if (it is NativeHolder) {
                it.staticAd?.title ?: ""
            } else {
                null
            }
        }
    }

    override fun getContentView(): View? {
        return null
    }

    override fun unregisterView(view: View?) {
    }

    fun getAdChoicesView(): View? {
        return null
    }

    fun registerClickView(clickView: View?) {

    }

    override fun registerView(parentView: View, realClickView: View?, clickViews: List<View>?) {
        super.registerView(parentView, realClickView, clickViews)

        // Only a NativeHolder with a non-null realClickView gets prepare, but onShown is reported
        // in every case.
        adObject?.run {
            if (realClickView != null && this is NativeHolder) {
                nativeAd?.prepare(realClickView)
            }
        }

        onShown()
    }

    override fun unregisterView() {
        super.unregisterView()

        onClosed()
    }

    override fun getPriority(): Int {
        return 32
    }

    override fun getAdType(): Int = getPriority()

    fun createPrivacyIconView(context: Context): View? {
        return adObject?.let {
            if (it is NativeHolder) {
                // Builds the view from the application context and hands it the privacy icon image
                // and click-through URLs; returns null without a NativeHolder.
                val imageView = ImageView(context.applicationContext)
                val iconUrl = it.staticAd?.privacyInformationIconImageUrl
                val iconLink = it.staticAd?.privacyInformationIconClickThroughUrl
                NativeRendererHelper.addPrivacyInformationIcon(
                    imageView, iconUrl, iconLink
                )
                imageView
            } else {
                null
            }
        }
    }

    companion object Factory {
        private val TAG = MoPubNativeAd::class.java.name

        private
        /**
         * Reads the private mNativeEventListener field of BaseNativeAd by reflection. Null input
         * returns null, and a missing field, denied access or any other throwable, such as casting
         * a null field value, also yields null.
         */
        fun readListener(baseNativeAd: BaseNativeAd?): BaseNativeAd.NativeEventListener? {
            return try {
                baseNativeAd?.let {
                    val declaredField = BaseNativeAd::class.java.getDeclaredField("mNativeEventListener")
                    declaredField.isAccessible = true
                    val any = declaredField.get(baseNativeAd)
                    any as BaseNativeAd.NativeEventListener
                }
            } catch (e: NoSuchFieldException) {
                null
            } catch (e: IllegalAccessException) {
                null
            } catch (throwable: Throwable) {
                null
            }
        }
    }

}
