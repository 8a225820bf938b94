// Stand-in for com.adcolony.sdk.AdColonyInterstitialListener of the AdColony SDK, not served by Maven Central.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
