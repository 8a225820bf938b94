// Stand-in for com.applovin.sdk.AppLovinAdVideoPlaybackListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);
    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
