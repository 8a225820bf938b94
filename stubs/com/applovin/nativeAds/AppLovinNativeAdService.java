// Stand-in for com.applovin.nativeAds.AppLovinNativeAdService of the AppLovin SDK, not served by Maven Central.
// A load posts the asked number of placeholder native ads to the main thread.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {
    /**
     * Always fills count ads; the real service can report a failure.
     */
    public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) ads.add(new AppLovinNativeAd());
                listener.onNativeAdsLoaded(ads);
            }
        });
    }
}
