// Stand-in for com.applovin.sdk.AppLovinSdk of the AppLovin SDK (7.x/8.x API), not served by Maven Central.
// It reaches no server: its services fill every load with a placeholder ad on the main thread.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

public class AppLovinSdk {
    private final Context context;
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService();

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on each call and ignores key and settings; the real method shares
     * one.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(context);
    }

    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }
}
