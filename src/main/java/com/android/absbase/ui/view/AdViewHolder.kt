/*
 * Wraps an inflated BaseAdView and, each time `view` is read, decides which View the caller should
 * show. If the ad's rippleEffect object is an AdMobNativeAdapter or AdmobNativeAd that builds a
 * non-null ad view, that view is shown and takes baseAdView's elevation; otherwise baseAdView
 * itself is shown. Each read first tears down the native ad view from the previous read, then
 * detaches the chosen view from any parent. Intent handling, pause and destroy are passed to
 * baseAdView.adViewInterface.
 */
package com.android.absbase.ui.view

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.M.M.M.ripple.BaseAd
import com.ads.admob.AdMobNativeAdapter
import com.ads.admob.AdmobNativeAd
import com.android.absbase.AppContext
import com.google.android.gms.ads.formats.NativeAdView
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdViewHolder(inflater: LayoutInflater, layoutRes: Int) {
    /**
     * With no parent given, root layout params are not applied; the cast throws ClassCastException
     * if the layout's root is not a BaseAdView.
     */
    val baseAdView: BaseAdView = inflater.inflate(layoutRes, null) as BaseAdView
    private var displayView: View? = null
    /**
     * Records which ad type built displayView, so cleanUpView knows which ad view classes to tear
     * down.
     */
    private var viewStyle: BaseAd? = null
    /**
     * -1 means no elevation has been saved yet; every check below treats any negative value that
     * way.
     */
    private var savedElevation = -1f

    val view: View
        get() {
            // Detaches and empties the previous native ad view and clears displayView before a new
            // one is chosen.
            cleanUpView()
            displayView = baseAdView
            val viewStyle = baseAdView.adViewInterface.rippleEffect
            this.viewStyle = viewStyle
            if (viewStyle is AdMobNativeAdapter) {
                val adView = viewStyle.createAdView(AppContext.getContext(), baseAdView.adViewInterface)
                if (adView != null) {
                    // The shadow moves to the returned ad view. baseAdView's elevation is saved on
                    // the first such read, set to zero and given to adView.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (savedElevation < 0) savedElevation = baseAdView.elevation
                        baseAdView.elevation = 0f
                        adView.elevation = savedElevation
                    }
                    displayView = adView
                }
            } else if (viewStyle is AdmobNativeAd) {
                val adView = viewStyle
                        .createNativeAdView(AppContext.getContext(), baseAdView.adViewInterface)
                if (adView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (savedElevation < 0) savedElevation = baseAdView.elevation
                        baseAdView.elevation = 0f
                        adView.elevation = savedElevation
                    }
                    displayView = adView
                }
            } else if (savedElevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                baseAdView.elevation = savedElevation
            }
            // Detaching lets the caller add the returned view to a new container without Android's
            // "child already has a parent" IllegalStateException.
            val displayViewParent = displayView!!.parent
            if (displayViewParent is ViewGroup) displayViewParent
                    .removeView(displayView)
            return displayView!!
        }

    /**
     * A null intent returns false without reaching handleIntent.
     */
    fun dispatchIntent(intent: Intent?): Boolean {
        return intent != null && baseAdView.adViewInterface.handleIntent(intent)
    }

    /**
     * Only the listed native ad view classes are detached and emptied; baseAdView stays where it
     * is, and displayView is cleared either way.
     */
    private fun cleanUpView() {
        if (displayView != null) {
            if (viewStyle is AdMobNativeAdapter) {
                if (displayView is NativeAppInstallAdView ||
                        displayView is NativeContentAdView ||
                        displayView is UnifiedNativeAdView) {

                    val parent = displayView!!.parent
                    if (parent is ViewGroup) parent.removeView(
                            displayView)
                    val viewGroup = displayView
                    if (viewGroup is ViewGroup) viewGroup.removeAllViews()
                }
            } else if (viewStyle is AdmobNativeAd &&
                    displayView is NativeAdView) {
                val parent = displayView!!.parent
                if (parent is ViewGroup) parent.removeView(
                        displayView)
                (displayView as NativeAdView).removeAllViews()
            }
        }
        displayView = null
    }

    fun pause() {
        baseAdView.adViewInterface.hideContent()
    }

    /**
     * Cleanup runs before showContent, so the native ad view is already detached when the content
     * is shown again.
     */
    fun destroy() {
        cleanUpView()
        baseAdView.adViewInterface.showContent()
    }


    companion object {

        @JvmStatic
        fun create(layoutRes: Int): AdViewHolder {
            val inflater = LayoutInflater.from(AppContext.getContext())
            return AdViewHolder(inflater, layoutRes)
        }
    }
}
