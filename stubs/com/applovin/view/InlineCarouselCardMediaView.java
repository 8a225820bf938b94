// Stand-in for com.applovin.view.InlineCarouselCardMediaView of the AppLovin SDK, not served by Maven Central.
// A plain "Ad" placeholder; a tap goes to the Learn More listener.
package com.applovin.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;

public class InlineCarouselCardMediaView extends TextView {
    private InlineCarouselCardState cardState;
    private Handler uiHandler;

    public InlineCarouselCardMediaView(Context context) {
        super(context);
    }

    /**
     * Ignored, so unlike the real view this one never shows the ad's media.
     */
    public void setAd(AppLovinNativeAd ad) {
    }

    public InlineCarouselCardState getCardState() {
        return cardState;
    }

    public void setCardState(InlineCarouselCardState state) {
        cardState = state;
    }

    public void setSdk(AppLovinSdk sdk) {
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setUpView() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1A, 0x5F, 0x9E));
    }

    public void setLearnMoreClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void autoplayVideo() {
    }

    public void destroy() {
    }
}
