// Stand-in for com.applovin.sdk.AppLovinAdClickListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
