// Stand-in for com.facebook.ads.InterstitialAd of the Facebook Audience Network SDK 4.x, not served by Maven Central.
// A load posts onAdLoaded to the main thread; show reports the interstitial displayed (no screen is opened).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads; the real ad may call onError instead.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean show() {
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
    }
}
