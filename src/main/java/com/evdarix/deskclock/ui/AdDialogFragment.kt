/*
 * Shows a caller-supplied dialog inside a DialogFragment. When that dialog is dismissed, it shows
 * an ad loaded for it, or else a rate prompt. showDialogTagged first starts an AdCache request
 * keyed by the callback's dialog key, stores the request id in the shared pendingAdUnits map, then
 * shows a new fragment. The fragment passes dialog creation, window setup, outside touches and
 * back presses to its DialogCallback. onDismiss looks up the stored id, shows the cached ad if one
 * is loaded, records the show time in preferences and clears the map entry, so the next
 * showDialogTagged for that key can request again.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

import com.ads.cache.AdCache
import com.ads.cache.PriorityLoader
import com.ads.cache.AdIntents
import com.ads.cache.AdLoadCallback
import com.ads.cache.AdRequest
import com.M.M.M.ripple.Ad
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.ads.admob.AdmobBannerAd
import com.ads.admob.AdmobInterstitialAd
import com.ads.amazon.AmazonInterstitialAd
import com.renbezo.applovin.AppLovinInterstitialAd2
import com.ads.admob.AdmobNativeAd
import com.renbezo.dio.DioRewardedAd
import com.ads.ironsource.IronSourceBannerAd
import com.ads.mopub.MoPubInterstitialAd
import com.adsdk.core.platform.ripple.networks.AdColonyAd
import com.adsdk.core.platform.ripple.networks.IronSourceAd
import com.adsdk.core.platform.ripple.presage.PresageInterstitialAd
import com.adsdk.core.platform.ripple.vungle.VungleAd
import com.ads.core.report.EventReporter
import com.ads.core.appcache.tracking.ActivityTracker
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.PrefStore
import com.evdarix.deskclock.R
import com.evdarix.deskclock.RatePrompt

class AdDialogFragment : DialogFragment() {

    companion object {
        /**
         * Default tag for shown fragments, and the only tag passed to removeFragmentByTag before a
         * new fragment is shown. It holds DialogFragment's class name, so fragments shown under
         * another tag are not removed first.
         */
        private val className = DialogFragment::class.java.name
        /**
         * Maps a dialog key to its AdCache request id, or to null when the three-minute cooldown
         * skipped the request. The map is shared by every fragment, and entries are removed only
         * in onDismiss.
         */
        private val pendingAdUnits = hashMapOf<String, String?>()

        /**
         * Coordinates are relative to the decor view, so a touch is outside only when it lies more
         * than the window touch slop past an edge. For example, with slop 8 and width 400, x = 409
         * is outside and x = 405 is not.
         */
        @JvmStatic
        fun isTouchOutside(fragment: AdDialogFragment, event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y
            val slop = ViewConfiguration.get(fragment.activity).scaledWindowTouchSlop
            val decorView = fragment.dialog.window.decorView
            return x < -slop
                    || y < -slop
                    || x > decorView.width + slop
                    || y > decorView.height + slop
        }

        @JvmStatic
        fun getCallback(fragment: AdDialogFragment): DialogCallback? {
            return fragment.callback
        }

        @JvmStatic
        fun getAdUnitMap(): HashMap<String, String?> {
            return pendingAdUnits
        }

        @JvmStatic
        fun showDialog(fragment: Fragment, dialog: DialogCallback) {
            showDialogTagged(fragment, dialog, className)
        }

        @JvmStatic
        fun showDialogTagged(parentFragment: Fragment, dialog: DialogCallback, tag: String) {
            // Returns when the child fragment manager is gone or destroyed, so no ad request is
            // made either.
            val fm = parentFragment.childFragmentManager
            if (fm == null || fm.isDestroyed) return
            val dialogKey = dialog.getDialogKey()
            // A key that already holds a request id is not requested again until onDismiss removes
            // the entry.
            if (pendingAdUnits[dialogKey] == null) {
                var reqId: String? = null
                val adUnitId = dialog.getAdUnitId()
                // Time an ad for this key was last shown, as written by onDismiss and stored per
                // key under a prefix plus the key.
                val lastShowTime = PrefStore.getStore(PrefStore.getDefaultSpName()).getLong("sp_klsadt_dkdkf$dialogKey")
                // No new request while an ad for this key was shown within the last three minutes
                val shouldLoad = (System.currentTimeMillis() - lastShowTime) >= (3 * DateUtils.MINUTE_IN_MILLIS)
                if (shouldLoad) {
                    val context = AppContext.getContext()
                    val adRequest = AdRequest()
                    val builder = adRequest.setSource(dialogKey)
                    // Lists the ad adapters AdCache may use for this request, across several
                    // networks and formats.
                    builder.addAppOpenAdapter(context)
                    builder.ads.add(AdmobNativeAd(context))
                    builder.addInterstitialAdapter(context)
                    builder.ads.add(AdmobBannerAd(context))
                    builder.ads.add(AdmobInterstitialAd(context))
                    builder.addRewardAdapters(context)
                    builder.addBannerAdapter(context)
                    // The MoPub interstitial is added only when the application context is an
                    // Activity.
                    if (context is Activity) {
                        builder.ads.add(MoPubInterstitialAd(context))
                    }
                    builder.addSplashAdapter(context)
                    builder.addNativeAdapter(context)
                    builder.addVideoAdapter(context)
                    builder.ads.add(AppLovinInterstitialAd2(context))
                    builder.addPopupAdapter(context)
                    builder.ads.add(DioRewardedAd(context))
                    builder.ads.add(AdColonyAd(context))
                    builder.ads.add(AmazonInterstitialAd(context))
                    builder.ads.add(IronSourceBannerAd(context))
                    builder.ads.add(IronSourceAd(context))
                    builder.ads.add(PresageInterstitialAd(context))
                    builder.ads.add(VungleAd(context))
                    builder.setUnitId(adUnitId)
                    // The listener reports request, fill, click, show and failure events under the
                    // dialog key.
                    adRequest.listener = AdEventListener(dialogKey, adUnitId, adRequest)
                    // onDismiss later looks up the id returned here to find the cached ad.
                    reqId = AdCache.getInstance().request(adRequest)
                }
                // Stores null when the cooldown skipped the request, so the check above passes
                // again on the next call.
                getAdUnitMap()[dialogKey] = reqId
            }

            // The callback is set before show so that onCreate sees it. Any Throwable from show is
            // swallowed, and the fragment is then simply not shown.
            removeFragmentByTag(fm, className)
            try {
                val df = AdDialogFragment()
                df.callback = dialog
                df.show(fm, tag)
            } catch (ignore: Throwable) {
            }

        }

        @JvmStatic
        fun removeFragmentByTag(fm: FragmentManager?, tag: String) {
            if (fm == null) return
            val fragment = fm.findFragmentByTag(tag)
            if (fragment != null) {
                // commitAllowingStateLoss lets the removal go through even after the host has
                // saved its state.
                fm.beginTransaction().run {
                    remove(fragment)
                    commitAllowingStateLoss()
                }
            }
        }

        /**
         * Reports load events as "<key>_<event>" with the unit id. onAdCached reports nothing.
         */
        private class AdEventListener(private val tag: String,
                                      private val unitId: String,
                                      private val request: AdRequest)
            : AdLoadCallback {

            /**
             * The failure event carries the error text along with the unit id.
             */
            override fun onAdFailed(err: String) = EventReporter.track("${tag}_falid", "unitid", unitId, "reqerror", err)

            override fun onAdCached(ad: Ad) {}

            override fun onAdRequested() = EventReporter.track("${tag}_request", "unitid", unitId)

            override fun onAdFilled(ad: Ad) {
                val reqId = request.cacheKey
                EventReporter.track("${tag}_fill", "unitid", unitId)
            }

            override fun onAdClicked(ad: Ad) {
                val reqId = request.cacheKey
                EventReporter.track("${tag}_click", "unitid", unitId)
            }

            override fun onAdShown(ad: Ad) {
                EventReporter.track("${tag}_show", "unitid", unitId)
            }
        }

    }

    @JvmField
    var callback: DialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, process restore) the fragment has no callback, so it
        // closes without showing a dialog instead of showing an empty one.
        if (callback == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cb = callback
        // Falls back to the plain DialogFragment dialog when there is no callback or createDialog
        // returns null.
        val dialog = cb?.createDialog(this) ?: super.onCreateDialog(savedInstanceState)
        // Only an ACTION_DOWN outside the window is offered to the callback. Returning true
        // consumes it; every other event goes on to default handling.
        dialog.window.decorView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (isTouchOutside(this@AdDialogFragment, event)) {
                        val callback = getCallback(this@AdDialogFragment)
                        return callback != null && callback.consumeTouchOutside(event)
                    }
                }
                return false
            }
        })
        // Only a back-key down is offered to the callback; the key up and all other keys are never
        // consumed here.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val callback = getCallback(this@AdDialogFragment)
                        return callback != null && callback.consumeBackPress()
                    }
                }
                return false
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val cb = callback
        if (cb != null) {
            // Runs in onStart, once the dialog exists, so the callback can set up its window, for
            // example through WindowStyler.
            cb.setupDialog(dialog)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        val cb = callback
        // Without a callback, the key defaults to "dialog".
        val dialogKey = cb?.getDialogKey() ?: "dialog"
        var shown = false
        val id = pendingAdUnits[dialogKey]
        if (AdCache.getInstance().isLoaded(id)) {
            val ad = AdCache.getInstance().get(id)
            if (ad != null) {
                // The intent targets SuggestActivity, with extras carrying the request id, a
                // layout, a drawable and a 200dp pixel value. It is launched only when the ad is
                // not an AdInterface.
                val builder = AdIntents.Builder()
                builder.intent.setClass(builder.context, SuggestActivity::class.java)
                builder.intent.putExtra("key_4", false)
                builder.slideClose = false
                builder.placementId = id
                if (id != null) {
                    builder.intent.putExtra("key_1", id)
                }
                builder.intent.putExtra("key_7", true)
                builder.intent.putExtra("key_3", R.layout.sc_layout_style)
                builder.intent.putExtra("key_8", DeviceInfo.dp2px(200f))
                builder.intent.putExtra("key_12", R.drawable.sc_ad_icon_default)
                val context = AppContext.getContext()
                var target: Any? = ad
                if (target == null) {
                    target = AdCache.getInstance().get(builder.placementId)
                }
                // A PriorityLoader is unwrapped to its unit before the checks below.
                if (target is PriorityLoader) {
                    target = target.unit
                }
                // A BaseAd must be valid. Any other non-null object is shown as is.
                if (target != null && (target !is BaseAd || target.isValid)) {
                    // When tracking is enabled, slideClose is passed on, and because it is false
                    // here, the tracked activity list is cleared before the ad shows.
                    val tracker = ActivityTracker.getInstance()
                    val slideClose = builder.slideClose
                    if (tracker.enabled) {
                        tracker.slideCloseEnabled = slideClose
                        if (!slideClose) {
                            tracker.activities.clear()
                        }
                    }
                    // An AdInterface shows itself. Any other object is packed into the intent by
                    // AdIntents and launched from the application context.
                    if (target is AdInterface) {
                        target.showAd()
                    } else {
                        AdIntents.buildIntent(target, builder.intent)
                        context.startActivity(builder.intent)
                    }
                }
                // These steps run whenever the cache returned an ad, even if the validity check
                // above rejected it, so the cooldown starts either way.
                getAdUnitMap().remove(dialogKey)
                PrefStore.getStore(PrefStore.getDefaultSpName()).putLong("sp_klsadt_dkdkf$dialogKey", System.currentTimeMillis())
                shown = true
            }
        }
        // Without a cached ad, offer the rate prompt instead, and drop the request id so the next
        // dialog for this key requests again
        if (!shown) {
            getAdUnitMap().remove(dialogKey)
            val activity = activity
            if (activity != null) {
                val condition = RatePrompt.ShowCondition()
                condition.forced = true
                // forced is set before shouldShow receives the hosting activity. When the fragment
                // is detached, no prompt is offered.
                condition.shouldShow(activity)
            }
        }
    }

    /**
     * Each caller supplies one. The key names the ad request, the cooldown preference and the map
     * entry. The unit id goes into the ad request, and the other methods back the dialog hooks.
     */
    interface DialogCallback {
        fun getDialogKey(): String

        fun getAdUnitId(): String

        fun createDialog(fragment: AdDialogFragment): Dialog?

        fun setupDialog(dialog: Dialog)

        fun consumeTouchOutside(event: MotionEvent): Boolean

        fun consumeBackPress(): Boolean

        object WindowStyler {
            /**
             * Sets a transparent background, heavy dim, bottom gravity with a bottom-up animation,
             * full width, and a height 105dp short of the app height. It does nothing when the
             * dialog has no window.
             */
            @JvmStatic
            fun applyStyle(dialog: Dialog) {
                dialog.window?.run {
                    setBackgroundDrawable(ColorDrawable(0))
                    setDimAmount(0.875F)
                    setGravity(Gravity.BOTTOM)
                    setWindowAnimations(R.style.DialogStyleBottom2Up)
                    attributes = attributes.apply {
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = DeviceInfo.getAppHeight() - DeviceInfo.dp2px(105f)
                    }
                }
            }
        }
    }
}
