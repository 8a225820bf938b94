// Stand-in for com.applovin.sdk.AppLovinSdkSettings of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean testAdsEnabled;

    public boolean isTestAdsEnabled() {
        return testAdsEnabled;
    }

    public void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }
}
