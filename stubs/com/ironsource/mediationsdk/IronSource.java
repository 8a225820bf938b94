// Stand-in for com.ironsource.mediationsdk.IronSource of the IronSource mediation SDK (obfuscated build; the
// names the code calls are kept), not served by Maven Central. It reaches no server: an interstitial load posts
// ready (or, for a test, failed) to the main thread; a show opens the placeholder InterstitialActivity; a banner
// load fills the banner layout with a plain "Ad" placeholder.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.k;
import com.ironsource.mediationsdk.v.B;
import com.ironsource.sdk.controller.InterstitialActivity;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    /** A test sets this to have interstitial loads fail. */
    public static boolean failLoads;
    private static Context context;
    private static B interstitialListener;
    private static boolean ready;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        context = activity;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout layout, String placement) {
        if (layout != null) layout.fill();
    }

    /** setInterstitialListener */
    public static void M(B listener) {
        interstitialListener = listener;
    }

    /** isInterstitialReady */
    public static boolean W() {
        return ready;
    }

    /** loadInterstitial */
    public static void M() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                B listener = interstitialListener;
                if (listener == null) return;
                if (failLoads) {
                    listener.a_(new k("no fill"));
                } else {
                    ready = true;
                    listener.B();
                }
            }
        });
    }

    /** showInterstitial */
    public static void k() {
        M("DefaultInterstitial");
    }

    /** showInterstitial(placementName) */
    public static void M(String placementName) {
        B listener = interstitialListener;
        if (!ready || context == null) {
            if (listener != null) listener.W(new k("not ready"));
            return;
        }
        ready = false;
        InterstitialActivity.listener = listener;
        context.startActivity(new Intent(context, InterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.R();
            listener.e();
        }
    }
}
