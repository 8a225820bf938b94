// Stand-in for com.adcolony.sdk.AdColonyInterstitial of the AdColony SDK, not served by Maven Central: show opens
// the placeholder AdColonyInterstitialActivity; k() (obfuscated name kept) = destroy.
package com.adcolony.sdk;

import android.content.Intent;

import com.android.absbase.AppContext;

public class AdColonyInterstitial {
    /**
     * Always true here; the real show can return false.
     */
    public boolean show() {
        AppContext.getContext().startActivity(new Intent(AppContext.getContext(), AdColonyInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public boolean k() {
        return true;
    }
}
