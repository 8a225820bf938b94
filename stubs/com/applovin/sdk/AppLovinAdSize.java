// Stand-in for com.applovin.sdk.AppLovinAdSize of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
