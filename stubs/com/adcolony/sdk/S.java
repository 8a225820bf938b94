// Stand-in for com.adcolony.sdk.AdColonyInterstitial of the AdColony SDK (obfuscated as S), not served by Maven
// Central: M() = show, which opens the placeholder AdColonyInterstitialActivity; k() = destroy.
package com.adcolony.sdk;

import android.content.Intent;

import com.android.absbase.AppContext;

public class S {
    public boolean M() {
        AppContext.getContext().startActivity(new Intent(AppContext.getContext(), AdColonyInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public boolean k() {
        return true;
    }
}
