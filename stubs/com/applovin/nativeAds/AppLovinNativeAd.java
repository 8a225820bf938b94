// Stand-in for com.applovin.nativeAds.AppLovinNativeAd of the AppLovin SDK, not served by Maven Central.
// A placeholder native ad: fixed texts, no image urls; an impression postback succeeds at once.
package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinPostbackListener;

public class AppLovinNativeAd {
    /**
     * Does nothing here; the real one opens the ad's click destination.
     */
    public void launchClickTarget(Context context) {

    }

    public void trackImpression(AppLovinPostbackListener listener) {
        listener.onPostbackSuccess("");
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public float getStarRating() {
        return 5f;
    }

    public String getCtaText() {
        return "Install";
    }

    public String getDescriptionText() {
        return "Ad";
    }

    public String getTitle() {
        return "Ad";
    }
}
