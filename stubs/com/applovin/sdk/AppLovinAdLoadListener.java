// Stand-in for com.applovin.sdk.AppLovinAdLoadListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);
    void failedToReceiveAd(int errorCode);
}
