// Stand-in for com.applovin.sdk.AppLovinAdDisplayListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}
