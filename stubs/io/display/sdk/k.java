// Stands in for the display.io SDK's EventListener (obfuscated as io.display.sdk.k; the SDK isn't served). M() onInit,
// X onInitError, x onAdReady, v onNoAds, t onAdShown, W onAdFailedToShow, k onAdClick, S onAdClose, M(placement)
// onAdCompleted, M(placement, reward) onRewardedVideoCompleted.
package io.display.sdk;

import io.display.sdk.ads.M.S;

public abstract class k {
    public void M() {
    }

    public void X(String error) {
    }

    public void x(String placementId) {
    }

    public void v(String placementId) {
    }

    public void t(String placementId) {
    }

    public void W(String placementId) {
    }

    public void k(String placementId) {
    }

    public void S(String placementId) {
    }

    public void M(String placementId) {
    }

    public void M(String placementId, S.M reward) {
    }
}
