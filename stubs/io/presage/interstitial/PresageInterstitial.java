// Stand-in for io.presage.interstitial.PresageInterstitial of the Presage (Ogury) SDK, not served by Maven Central.
// A load posts available + loaded to the main thread (for an ad unit in failUnits, not available); show opens the
// placeholder InterstitialActivity and reports the ad displayed.
package io.presage.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import io.presage.common.AdConfig;
import io.presage.interstitial.ui.InterstitialActivity;

public class PresageInterstitial {
    public static final Set<String> failUnits = new HashSet<>();
    private final Activity activity;
    private final AdConfig config;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Activity activity, AdConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (failUnits.contains(config.adUnitId)) {
                    callback.onAdNotAvailable();
                } else {
                    loaded = true;
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        InterstitialActivity.callback = callback;
        activity.startActivity(new Intent(activity, InterstitialActivity.class));
        if (callback != null) callback.onAdDisplayed();
    }
}
