// Stand-in for io.presage.interstitial.PresageInterstitialCallback of the Presage (Ogury) SDK, not served by Maven Central.
package io.presage.interstitial;

public interface PresageInterstitialCallback {
    void onAdNotLoaded();

    void onAdLoaded();

    void onAdNotAvailable();

    void onAdAvailable();

    void onAdError(int code);

    void onAdClosed();

    void onAdDisplayed();
}
