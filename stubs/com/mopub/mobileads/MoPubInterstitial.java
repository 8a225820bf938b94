// Stand-in for com.mopub.mobileads.MoPubInterstitial of the MoPub SDK, not served by Maven Central.
// A load posts onInterstitialLoaded to the main thread; show reports it shown (no screen is opened).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setTesting(boolean testing) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    /**
     * Here it always returns true and reports shown even without a load, whereas MoPub shows only
     * a loaded ad.
     */
    public boolean show() {
        if (listener != null) listener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
    }
}
