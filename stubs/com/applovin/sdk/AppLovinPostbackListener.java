// Stand-in for com.applovin.sdk.AppLovinPostbackListener of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public interface AppLovinPostbackListener {
    void onPostbackSuccess(String url);
    void onPostbackFailure(String url, int errorCode);
}
