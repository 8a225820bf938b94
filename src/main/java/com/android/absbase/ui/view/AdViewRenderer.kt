/*
 * Binds an ad to a hosting view group and controls its clicks, image loading and text fitting. The
 * renderer holds references to the ad's child views. updateClickListeners registers the renderer
 * on a set of views chosen by clickMode and layoutStyle, and onClick either forwards to
 * performAdClick or finishes the hosting Activity. Three pre-draw listeners adjust widths and text
 * once layout has measured the views, and each removes itself on its first call. reset releases
 * the ad registration, click listeners and per-ad state so the same renderer can be bound again.
 */
package com.android.absbase.ui.view

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.ads.sdk.image.loader.ImageLoader
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogFacade
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.concurrent.TaskExecutor
import kotlin.math.max
import kotlin.math.min

/**
 * The renderer is the single View.OnClickListener for every view it registers, so onClick tells
 * views apart by identity and by membership in clickableViews.
 */
class AdViewRenderer(val adView: ViewGroup) : View.OnClickListener {

    var adInfo: BaseAd? = null
    var placeholderRes = 0
    var iconView: ImageView? = null
    var mainImage: ImageView? = null
    var bodyText: TextView? = null
    var adChoicesView: View? = null
    var overlayFrame: FrameLayout? = null
    var customContent: ViewGroup? = null
    /**
     * Views that updateClickListeners gave this renderer as click listener; reset clears their
     * listeners before emptying the list.
     */
    val clickableViews = ArrayList<View>()
    val tempViews = ArrayList<View>()

    var layoutStyle = 0
    /**
     * Selects what updateClickListeners registers: 1, 2 and 4 register the image, call-to-action
     * and icon views, 2 also adds adView itself, and 3 makes a click on adView finish the
     * Activity.
     */
    var clickMode = 0
    var listener: AdRenderListener? = null
    var titleText: TextView? = null
    var callToActionView: View? = null
    var closeView: View? = null
    var clicked = false
    var visibleCount = 0
    var cacheKey: String? = null
    var clickTarget: View? = null
    var primaryView: View? = null
    val childViews = ArrayList<View>()

    var titleHidden = false
    private val trackedViews = ArrayList<View>()
    var overlayView: View? = null
    var ratingBar: RatingBar? = null

    var loaded = false

    private val isDebug: Boolean
    var placeholderView: View? = null
    var mediaGroup: ViewGroup? = null
    var tag: String? = null
    var bodyGroup: ViewGroup? = null

    init {
        isDebug = DebugChecker.isDebuggable()
    }

    /**
     * The ad unregisters its views before adInfo is dropped, and a NativeAdSource also unregisters
     * the call-to-action view, which is nulled only later in this method.
     */
    fun reset() {
        adInfo?.let {
            if (it is NativeAdSource)
                it.unregisterView(callToActionView)
            it.unregisterView()
        }
        adInfo = null
        layoutStyle = 0
        // 5 matches none of the values updateClickListeners checks, so no view is registered until
        // clickMode is set again.
        clickMode = 5
        listener = null

        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews.clear()
        tempViews.clear()

        clicked = false
        visibleCount = 0
        cacheKey = null
        callToActionView = null
        mainImage = null
        primaryView?.setOnClickListener(null)
        clickTarget = null
        loaded = false
        // The choices view is removed from whatever parent it has, then from adView as well,
        // before the reference is dropped.
        adChoicesView?.let {
            (it.parent as? ViewGroup)?.removeView(adChoicesView)
            adView.removeView(adChoicesView)
            adChoicesView = null
        }
        // Containers are emptied but kept, and the hidden views are made visible again so the next
        // ad starts from the default layout.
        mediaGroup?.removeAllViews()
        overlayFrame?.removeAllViews()
        bodyGroup?.visibility = View.VISIBLE
        placeholderView?.visibility = View.VISIBLE
        overlayView?.visibility = View.VISIBLE
        childViews.clear()
        adView.setOnClickListener(null)
        trackedViews.clear()
        tag = null
    }

    /**
     * Brings the placeholder and overlay frame above the other children of adView, unless the view
     * passed in is one of those two.
     */
    fun keepAdViewsOnTop(view: View?) {
        if (view != placeholderView && view != overlayFrame) {
            if (placeholderView != null) {
                adView.bringChildToFront(placeholderView)
            }
            if (overlayFrame != null) {
                adView.bringChildToFront(overlayFrame)
            }
        }
    }

    fun updateClickListeners() {
        // The list is rebuilt from the current view fields on each call.
        clickableViews.clear()
        if (1 == clickMode || 4 == clickMode || 2 == clickMode) {
            mainImage?.let { clickableViews.add(it) }
            callToActionView?.let { clickableViews.add(it) }
            iconView?.let { clickableViews.add(it) }
            // With layoutStyle 23 the title and body text are clickable too.
            if (layoutStyle == 23) {
                titleText?.let { clickableViews.add(it) }
                bodyText?.let { clickableViews.add(it) }
            }
        }
        if (2 == clickMode) {
            clickableViews.add(adView)
        } else if (clickMode == 3) {
            adView.setOnClickListener(this)
        }
        clickableViews.forEach { it.setOnClickListener(this) }
    }

    /**
     * Clicks clickTarget if set, otherwise primaryView, so the click runs through whatever
     * listener that view has; a debug ad also logs it.
     */
    fun performAdClick() {
        if (clickTarget != null) {
            clickTarget?.performClick()
        } else if (primaryView != null) {
            primaryView?.performClick()
        }
        adInfo?.let {
            if (it.debug) {
                LogFacade.debug(BaseAd.TAG, "${it.identity}<${it.adName}> userClickAction  ${it.unitId}")
            }
        }
    }

    override fun onClick(v: View) {
        try {
            var shouldFinishOnClick = false
            // Parsed as (adView and mode 3) or closeView: the close view finishes the Activity in
            // any mode. In mode 2 adView is in clickableViews and counts as an ad click.
            if (v === adView && clickMode == 3 || closeView === v) {
                shouldFinishOnClick = true
            } else if (clickableViews.contains(v)) {
                performAdClick()
            }
            if (shouldFinishOnClick) {
                val context = adView.context
                // Only an Activity context can be finished; with any other context the click does
                // nothing.
                if (context is Activity) {
                    context.finish()
                }
            }
        } catch (e: Exception) {
            // Any exception from the click path is printed and swallowed, so it never leaves
            // onClick.
            e.printStackTrace()
        }
    }

    // Loads the image into the target, retrying up to three times after a failure.
    fun loadImageWithRetry(url: String?, target: ImageView, scaleType: ImageView.ScaleType,
                                   hideOverlay: Boolean, retry: Int, size: Int) {
        val context = adView.context
        // Loads only for a non-empty url and a usable context; on API 17 and later a destroyed
        // Activity is skipped, while older versions always proceed.
        if (!TextUtils.isEmpty(url) && context != null && !context.isRestricted
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                        || context !is Activity || !context.isDestroyed)) {
            // retry counts failed attempts: starting from 0, calls with 0, 1 and 2 start a load,
            // and the call made after the third failure returns here.
            if (retry >= 3) {
                return
            }
            ImageLoader.newBuilder().context(context).load(url).size(size)
                .placeholder(placeholderRes).build().listener(object :
                    ImageLoader.LoadListener<Any>() {
                    override fun handleFailure(): Boolean {
                        // The failure callback posts to the main thread, where loadInto runs first
                        // and then the next attempt with retry + 1; if loadInto throws, retrying
                        // stops.
                        TaskExecutor.postToMain(object : Runnable {
                            override fun run() {
                                try {
                                    ImageLoader.loadInto(context, target)
                                } catch (e: Exception) {
                                    return
                                }
                                loadImageWithRetry(url, target, scaleType, hideOverlay, retry + 1, size)
                            }
                        })
                        return false
                    }

                    override fun handleResult(resource: Any): Boolean {
                        // On success the requested scale type is applied and the background
                        // cleared; hideOverlay also hides overlayView.
                        target.scaleType = scaleType
                        target.background = null
                        if (hideOverlay) {
                            overlayView?.visibility = View.GONE
                        }
                        return false
                    }
                }).into(target)
        }
    }


    interface AdRenderListener

    /**
     * Splits the width of the primary view between itself and the close view,
     * giving the close view [percent] percent of the space.
     */
    class ViewWidthBalancer(private val renderer: AdViewRenderer,
                            private val observer: ViewTreeObserver?, private val percent: Int) : ViewTreeObserver.OnPreDrawListener {

        /**
         * Unregisters from the observer it was added to, or from primaryView's current observer if
         * that one is no longer alive, so it runs only once.
         */
        override fun onPreDraw(): Boolean {
            val primary = renderer.primaryView
            val close = renderer.closeView
            if (observer != null && observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            } else {
                primary?.viewTreeObserver?.removeOnPreDrawListener(this)
            }
            if (primary == null) {
                return false
            }
            val width = primary.measuredWidth
            // A width of 0 means the view is not measured yet; the listener is already removed, so
            // nothing is adjusted.
            if (width == 0) {
                return false
            }
            close?.visibility = View.VISIBLE
            val closeParams = close?.layoutParams
            val primaryParams = primary.layoutParams
            // Both views share the measured width minus 5dp, and each text view needs its text
            // width plus 10dp.
            val maxWidth = (width - DeviceInfo.dipToPx(AppContext.getContext(), 5f)).toFloat()
            val padding = DeviceInfo.dipToPx(AppContext.getContext(), 10f)
            var primaryTextWidth = 0f
            if (primary is TextView) {
                primaryTextWidth =
                    padding.toFloat() + primary.paint.measureText(primary.text?.toString() ?: "")
            }
            var closeWidth = 0f
            if (close is TextView) {
                closeWidth =
                    padding.toFloat() + close.paint.measureText(close.text?.toString() ?: "")
            }
            val maxPrimaryWidth = maxWidth - closeWidth
            // Primary gets its share, capped so the close text fits but never below its own text.
            // Example: maxWidth 300, percent 30, close text 60, primary text 100 gives primary
            // max(100, min(240, 210)) = 210 and close min(200, max(60, 90)) = 90.
            primaryParams.width =
                max(primaryTextWidth, min(maxPrimaryWidth, maxWidth * (100 - percent) / 100)).toInt()
            closeParams?.width =
                min(maxWidth - primaryTextWidth, max(closeWidth, maxWidth * percent / 100)).toInt()

            // Reassigning the params requests a new layout so both widths take effect; the primary
            // params were changed in place.
            close?.layoutParams = closeParams
            // With the renderer as listener, a tap on close finishes the Activity through onClick.
            close?.setOnClickListener(renderer)

            // Returning false cancels this draw pass, so the next pass draws with the new sizes.
            return false
        }

    }

    /** Hides the body text once it no longer fits its lines. */
    class TitleHideListener(private val renderer: AdViewRenderer,
                            private val observer: ViewTreeObserver?) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            val bodyText = renderer.bodyText
            if (observer != null && observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            } else {
                bodyText?.viewTreeObserver?.removeOnPreDrawListener(this)
            }
            if (bodyText == null || bodyText.visibility == View.GONE) {
                return false
            }
            // The character limit is 96 with layoutStyle 23, else 78; once titleHidden is set, the
            // body is left as it is.
            if (!renderer.titleHidden && !fitsInMaxLines(bodyText,
                    if (renderer.layoutStyle == 23) 96 else 78)) {
                renderer.titleHidden = true
                bodyText.visibility = View.GONE
            }
            return false
        }
    }

    /**
     * Shortens and shrinks the title when it does not fit; the body text is hidden
     * to make room for it.
     */
    class TextEllipsizeListener(private val renderer: AdViewRenderer,
                                private val observer: ViewTreeObserver?) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            val titleText = renderer.titleText
            if (observer != null && observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            } else {
                titleText?.viewTreeObserver?.removeOnPreDrawListener(this)
            }
            if (titleText == null) {
                return false
            }
            // fitIdeal is both the prefix length checked for fit and the cut length: text longer
            // than fitIdeal - 3 is cut and ends in three dots, so 26 keeps 23 characters.
            val fitIdeal = if (renderer.layoutStyle == 23) 36 else 26
            if (!fitsInMaxLines(titleText, fitIdeal)) {
                renderer.titleHidden = true
                val body = renderer.bodyText
                body?.visibility = View.GONE
                val width = titleText.measuredWidth
                val maxLines = titleText.maxLines
                val paint = titleText.paint
                var text = titleText.text.toString()
                var textWidth = paint.measureText(text).toInt()
                // Stops when the full text already fits: its width divided by the view width is
                // the number of lines it needs.
                if (width == 0 || textWidth.toDouble() / width <= maxLines) {
                    return false
                }
                if (text.length > fitIdeal - 3) {
                    text = text.substring(0, fitIdeal - 3) + "..."
                    titleText.text = text
                }
                var textSize = paint.textSize
                val tolerance = DeviceInfo.spToPx(2f)
                val minSize = DeviceInfo.spToPx(10f)
                // Shrinks by 2sp per step until the text fits in maxLines; below 10sp it undoes
                // the last step and allows textWidth / width + 1 lines instead. Example: 650 px of
                // text in a 200 px view gives 4 lines.
                do {
                    textSize -= tolerance
                    if (textSize < minSize) {
                        // Back to the last size at or above the minimum.
                        textSize += tolerance
                        titleText.setSingleLine(false)
                        titleText.maxLines = textWidth / width + 1
                        break
                    }
                    // Only the paint is resized while measuring; setTextSize below applies the
                    // final size to the view.
                    paint.textSize = textSize
                    textWidth = paint.measureText(text).toInt()
                } while (textWidth.toDouble() / width > maxLines)
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                titleText.text = text
            }
            return false
        }
    }

    companion object {
        /** Whether the first [widestIdeal] characters of the text fit into the view's max lines. */
        @JvmStatic
        fun fitsInMaxLines(view: TextView, widestIdeal: Int): Boolean {
            // Returns false while the view is unmeasured; otherwise it compares the prefix width
            // over the view width with maxLines, so 500 px in a 200 px view needs 2.5 lines and
            // fits only when maxLines is 3 or more.
            val maxLines = view.maxLines
            val width = view.measuredWidth
            if (width != 0) {
                val paint = view.paint
                var text = view.text.toString()
                if (text.length > widestIdeal) {
                    text = text.substring(0, widestIdeal)
                }
                val textWidth = paint.measureText(text).toInt()
                return textWidth.toDouble() / width <= maxLines
            }
            return false
        }

        @JvmStatic
        fun setTextSafely(view: TextView?, text: CharSequence?) {
            // On API 17 and later the text direction follows the system locale; a null view is
            // ignored.
            if (Build.VERSION.SDK_INT >= 17) {
                if (view != null) {
                    view.textDirection = View.TEXT_DIRECTION_LOCALE
                }
            }
            view?.text = text
        }
    }
}
