// Stand-in for com.applovin.adview.AppLovinInterstitialAd of the AppLovin SDK, not served by Maven Central.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /**
     * Ignores sdk, unlike the real factory.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog(context);
    }
}
