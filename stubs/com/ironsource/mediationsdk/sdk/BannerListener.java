// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.sdk.BannerListener, not served by Maven
// Central: the two callbacks the code overrides, each doing nothing unless overridden.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {
    default void onBannerAdLoadFailed(IronSourceError error) {
    }

    default void onBannerAdLoaded() {
    }
}
