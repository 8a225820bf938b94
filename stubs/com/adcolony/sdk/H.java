// Stand-in for com.adcolony.sdk.AdColonyInterstitialListener of the AdColony SDK (obfuscated as H), not served by
// Maven Central: M(S) = onRequestFilled, M(e) = onRequestNotFilled.
package com.adcolony.sdk;

public abstract class H {
    public abstract void M(S ad);

    public void M(e zone) {
    }
}
