/*
 * Full-screen dialog where the user pages through the registered themes, sees a page indicator and
 * the selected theme's background, and applies a theme by tapping its preview or pressing confirm.
 * onCreateDialog builds the views and calls populateThemes, which creates the ThemeBean list, the
 * indicator dots and ThemePreviewAdapter. It then may request a small flow ad, whose callbacks
 * report events and add an ad view to adContainer. The adapter is also the page listener, so page
 * changes update its current position, the background and the indicator. onDestroyView discards
 * the ad request and releases the ad view.
 */
package com.evdarix.deskclock.plugin.clockface

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.DeviceInfo
import com.ads.core.report.EventReporter
import com.ads.cache.AdCache
import com.ads.cache.AdLoadCallback
import com.ads.cache.AdRequest
import com.M.M.M.ripple.Ad
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ad.AdItem
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.plugin.ThemePackage
import com.evdarix.deskclock.plugin.ThemeRegistry

class ThemeStoreDialog : DialogFragment(), View.OnClickListener {
    private var viewPager: ViewPager? = null
    private var previewAdapter: ThemePreviewAdapter? = null
    private var indicatorLayout: LinearLayout? = null
    /**
     * Set from the activity in onCreateDialog before populateThemes runs, which dereferences it
     * for the adapter.
     */
    private var context: Context? = null
    /**
     * Holds the id returned by AdCache.request. It is null before any request and after
     * onAdFailed, and onDestroyView passes it to AdCache.discard.
     */
    private var adRequestId: String? = null
    private var adContainer: FrameLayout? = null
    private var backgroundView: ImageView? = null
    private var toolbar: Toolbar? = null
    private var flowAdView: FlowAdView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context = activity
        val dialog = Dialog(activity, R.style.ThemeStoreDialog)
        // The window is forced to MATCH_PARENT in both directions with no decor padding, so the
        // dialog covers the whole screen.
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        dialog.window!!.attributes = layoutParams

        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_theme_store, null)
        dialog.setContentView(rootView)
        // Touches on the top area are forwarded to the pager, so swipes there also turn pages. The
        // listener returns whatever the pager returns.
        rootView.findViewById<View>(R.id.top_layout).setOnTouchListener { v, event ->

            viewPager!!.onTouchEvent(event)

        }
        backgroundView = rootView.findViewById<View>(R.id.background) as ImageView
        adContainer = rootView.findViewById<View>(R.id.ad_content_layout) as FrameLayout
        viewPager = rootView.findViewById<View>(R.id.viewpager_preview) as ViewPager
        indicatorLayout = rootView.findViewById<View>(R.id.indicator_layout) as LinearLayout
        viewPager!!.pageMargin = DeviceInfo.dp2px(15f)
        // Up to three pages on each side of the current one stay attached, so neighbours remain
        // built while DepthPageTransformer scales them.
        viewPager!!.offscreenPageLimit = 3
        viewPager!!.setPageTransformer(true, DepthPageTransformer())
        rootView.findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        toolbar = rootView.findViewById(R.id.toolbar) as Toolbar

        toolbar!!.setTitle(getString(R.string.theme_store_title))
        toolbar!!.setNavigationIcon(R.drawable.t_icon_return)
        toolbar!!.setNavigationOnClickListener { dismiss() }
        rootView.findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        populateThemes()
        // A request is sent only when the cache reports nothing loaded for the stored id. onAdFailed
        // clears the id.
        if (!AdCache.HELPER.getInstance().isLoaded(adRequestId)){
            val context = AppContext.getContext()
            val request = AdRequest().also {
                // The request is tagged with source theme_store and unit id ad5. Each callback
                // reports an event named EVENT plus a suffix, under the same unit id.
                it.setSource("theme_store").addRewardAdapters(context).addInterstitialAdapter(context).addSplashAdapter(context).addPopupAdapter(context).addVideoAdapter(context).setUnitId("ad5")
                it.listener = object : AdLoadCallback {
                    override fun onAdFilled(ad: Ad) {
                        val key = it.cacheKey
                        EventReporter.track(EVENT + "_fill","unitid","ad5")
                        val adItem = AdItem(key)
                        // The filled ad is wrapped in a hidden AdItem and shown through a
                        // FlowAdView with the small flow layout. The container is made visible
                        // only here.
                        adItem.hide()
                        flowAdView = FlowAdView.create()
                        flowAdView?.setAdLayoutId(R.layout.ad_flow_small_view)
                        flowAdView?.setAdItem(adItem)
                        adContainer?.addView(flowAdView)
                        adContainer?.visibility = View.VISIBLE
                    }

                    override fun onAdClicked(ad: Ad) {
                        val key = it.cacheKey
                        EventReporter.track(EVENT +"_click","unitid","ad5")
                    }

                    override fun onAdShown(ad: Ad) {
                        EventReporter.track(EVENT +"_show","unitid","ad5")
                    }

                    override fun onAdFailed(err: String) {
                        EventReporter.track(EVENT +"_falid","unitid","ad5","reqerror",err)
                        adRequestId = null
                    }

                    override fun onAdCached(ad: Ad) {

                    }

                    override fun onAdRequested() {
                        EventReporter.track(EVENT +"_request","unitid","ad5")
                    }

                }
            }
            // The id is kept so later isLoaded checks and onDestroyView refer to this request.
            adRequestId = AdCache.HELPER.getInstance().request(request)
        }
        return dialog
    }

    private fun populateThemes() {
        val themePacks = ArrayList<ThemeBean>()
        // One ThemeBean and one indicator ImageView are created per registry entry, in key
        // iteration order, so page i matches dot i.
        val packageName2Config = ThemeRegistry.getThemes()

        val len = packageName2Config.size
        val padding = DeviceInfo.dp2px(10f)
        var index = 0
        for (key in packageName2Config.keys) {

            val pack = packageName2Config[key]
            themePacks.add(ThemeBean(key, pack!!))
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val imageView = ImageView(activity)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Every dot except the last gets a 10dp right margin. With 3 themes, dots 0 and 1 get
            // the margin and dot 2 does not; with no themes, no dots are added.
            if (index != len - 1) {
                params.rightMargin = padding
            }
            indicatorLayout?.addView(imageView,params)
            index++
        }
        // The pager starts on page 0, and highlightIndicator is otherwise called only from
        // onPageSelected, so dot 0 is marked here.
        highlightIndicator(0)
        // Returning true consumes every touch on the indicator row.
        indicatorLayout?.setOnTouchListener { _, _ -> true }
        previewAdapter = ThemePreviewAdapter(context!!, backgroundView!!, themePacks)
        viewPager!!.adapter = previewAdapter
        viewPager!!.addOnPageChangeListener(previewAdapter!!)
    }

    private fun highlightIndicator(position: Int) {
        // A null layout counts as zero children, so nothing happens. A position outside the range
        // leaves every dot unselected.
        val childCount = indicatorLayout?.childCount?:0
        for (i in 0 until childCount) {
            val view = indicatorLayout?.getChildAt(i)
            if (view is ImageView) {
                if (i == position) {
                    view.setImageResource(R.drawable.indicator_bg_select)
                } else {
                    view.setImageResource(R.drawable.indicator_bg_unselect)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AdCache.discard(AdCache.getInstance(), adRequestId)
        adContainer?.visibility = View.GONE
        adContainer?.removeAllViews()
        flowAdView?.release()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_confirm) {
            // The theme comes from the adapter's currentPosition, which is the last page selected
            // or tapped.
            dismiss()
            previewAdapter!!.applyCurrentTheme()
        }
    }

    inner class ThemePreviewAdapter(
            private val mContext: Context,
            private val mBackgroundView: ImageView,
            private val mThemeBeans: List<ThemeBean>) : PagerAdapter(),
            ViewPager.OnPageChangeListener {

        private val inflater: LayoutInflater = LayoutInflater.from(mContext)
        private val bitmapCache = HashMap<String, Bitmap>()
        /**
         * Index into mThemeBeans. onPageSelected and preview taps set it; applyCurrentTheme and
         * loadBackground read it.
         */
        private var currentPosition: Int = 0
        private var positionKey = "0"
        private val previewSize =
                DeviceInfo.dp2px(50f)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val parentView = inflater.inflate(R.layout.theme_store_preview_item, null)
            val previewImg = parentView.findViewById<RippleImageView>(R.id.preview)

            // dismissAllowingStateLoss, unlike dismiss, does not throw if state is already saved.
            // currentPosition is set first so applyCurrentTheme applies this page's theme.
            previewImg.setOnClickListener {
                dismissAllowingStateLoss()
                currentPosition = position
                applyCurrentTheme()
            }
            val themeBean = mThemeBeans[position]
            // Only type 1 beans get a preview image, and ThemeBean defaults type to 1. Page 0 also
            // sets the dialog background here, because nothing else sets it for the first page.
            if (themeBean.type == 1) {
                val resolver = themeBean.config.resolver
                val mainBg = themeBean.config.theme.mainBg
                previewImg.setImageDrawable(resolver.getDrawable(themeBean.config.theme.preview))
                if (position == 0) {
                    loadBackground()
                }
            }
            container.addView(parentView)
            return parentView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The inflated view itself is the page key, which matches the identity check in
            // isViewFromObject.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return mThemeBeans.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            currentPosition = position
            positionKey = "$position"
            loadBackground()
            highlightIndicator(position)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        fun applyCurrentTheme() {
            System.gc()
            val themeBean = mThemeBeans[currentPosition]
            // Applying a theme means passing its package name to ThemeRegistry.setCurrentPackage.
            ThemeRegistry.setCurrentPackage(themeBean.packageName)
        }

        private fun loadBackground() {
            val resolver = mThemeBeans[currentPosition].config.resolver
            val bg = resolver?.getDrawable(resolver.themeData.mainBg)
            if (bg != null) {
                // mutate gives this drawable its own state, so changes to it do not reach other
                // users of the same resource. A null resolver or drawable leaves the current
                // background unchanged.
                bg.mutate()
                mBackgroundView.background = bg
            }
        }
    }

    /**
     * Scales each page by its offset from the centre. Offset 0 gives full size, offset ±1 or
     * beyond gives minScale (0.75), and values in between scale linearly. For example, offset 0.4
     * gives 0.75 + 0.25 × 0.6 = 0.9.
     */
    private class DepthPageTransformer : ViewPager.PageTransformer {
        private var minScale = DEFAULT_MIN_SCALE

        init {
            minScale = DEFAULT_MIN_SCALE
        }

        override fun transformPage(view: View, position: Float) {
            view.scaleX = 0.999f//hack
            val pageWidth = view.width
            view.pivotY = (view.height / 2).toFloat()
            view.pivotX = (pageWidth / 2).toFloat()
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.scaleX = minScale
                view.scaleY = minScale
                view.pivotX = pageWidth.toFloat()
            } else if (position <= 1) { // [-1,1]
                if (position < 0) {//[0,-1]
                    val scaleFactor = minScale + (1 - minScale) * (1 + position)
                    view.scaleX = scaleFactor
                    view.scaleY = scaleFactor
                    // The pivot moves from the centre at offset 0 to the right edge at -1; for
                    // example, -0.4 gives 0.7 × width. Left pages therefore shrink toward the
                    // centre page, and the else branch mirrors this toward the left edge.
                    view.pivotX = pageWidth * (0.5f * (1 - position))
                } else {//[1,0]
                    val scaleFactor = minScale + (1 - minScale) * (1 - position)
                    view.scaleX = scaleFactor
                    view.scaleY = scaleFactor
                    view.pivotX = pageWidth * ((1 - position) * 0.5f)
                }
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.pivotX = 0.0f
                view.scaleX = minScale
                view.scaleY = minScale
            }
        }

        companion object {
            private var minScale = 0.85f
            private const val DEFAULT_MIN_SCALE = 0.75f
        }
    }

    companion object {
        private const val EVENT = "theme_store"
        private val TAG = "ThemeStoreDialog"

        fun getDialogTag(): String = TAG

        fun show(context: Context) {
            // The cast throws if context is not an Activity. A finishing activity gets no dialog.
            val activity = context as Activity
            if (!activity.isFinishing) {
                ThemeStoreDialog().show(activity.fragmentManager, TAG)
            }
        }
    }

    /**
     * Pairs a theme's package name with its ThemePackage config. type defaults to 1, the only
     * value that gets a preview in instantiateItem.
     */
    class ThemeBean internal constructor(val packageName: String, val config: ThemePackage) {
        internal var type = 1
    }
}
