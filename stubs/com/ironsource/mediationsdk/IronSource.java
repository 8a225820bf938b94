// Stand-in for com.ironsource.mediationsdk.IronSource of the IronSource mediation SDK, not served by Maven Central.
// It reaches no server: an interstitial load posts ready (or, for a test, failed) to the main thread; a show opens
// the placeholder InterstitialActivity; a banner load fills the banner layout with a plain "Ad" placeholder.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.sdk.controller.InterstitialActivity;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    /** A test sets this to have interstitial loads fail. */
    public static boolean failLoads;
    private static Context context;
    private static InterstitialListener interstitialListener;
    private static boolean ready;

    /**
     * Only the activity is kept. Here the app key and ad units are ignored and nothing is
     * initialized, whereas IronSource's init sets up the SDK for those ad units with its servers.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        context = activity;
    }

    /**
     * The size is ignored here, whereas IronSource sizes the banner by it.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout layout, String placement) {
        if (layout != null) layout.fill();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = interstitialListener;
                if (listener == null) return;
                if (failLoads) {
                    listener.onInterstitialAdLoadFailed(new IronSourceError("no fill"));
                } else {
                    ready = true;
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placementName) {
        InterstitialListener listener = interstitialListener;
        if (!ready || context == null) {
            if (listener != null) listener.onInterstitialAdShowFailed(new IronSourceError("not ready"));
            return;
        }
        ready = false;
        InterstitialActivity.listener = listener;
        context.startActivity(new Intent(context, InterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
        }
    }
}
