// Stand-in for com.applovin.nativeAds.AppLovinNativeAdLoadListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
