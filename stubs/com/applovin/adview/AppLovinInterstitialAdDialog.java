// Stand-in for com.applovin.adview.AppLovinInterstitialAdDialog of the AppLovin SDK, not served by Maven Central.
// showAndRender opens the placeholder AppLovinInterstitialActivity and reports the ad displayed; a tap there is a
// click, closing it reports the ad hidden.
package com.applovin.adview;

import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    AppLovinAdDisplayListener displayListener;
    AppLovinAdClickListener clickListener;
    AppLovinAd ad;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return AppLovinInterstitialActivity.showing != null;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Dropped, so no playback callbacks fire, unlike in the real dialog.
     */
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public void showAndRender(AppLovinAd ad, String placement) {
        this.ad = ad;
        AppLovinInterstitialActivity.showing = this;
        context.startActivity(new Intent(context, AppLovinInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Reported as soon as the activity is started, before it exists, while the real dialog
        // reports it once the ad is on screen.
        if (displayListener != null) displayListener.adDisplayed(ad);
    }
}
