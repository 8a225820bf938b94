// Stand-in for the IronSource mediation SDK's banner listener (obfuscated as com.ironsource.mediationsdk.v.M), not
// served by Maven Central: M(error) = onBannerAdLoadFailed, B() = onBannerAdLoaded.
package com.ironsource.mediationsdk.v;

import com.ironsource.mediationsdk.logger.k;

public abstract class M {
    public void M(k error) {
    }

    public void B() {
    }
}
