// Stand-in for com.ironsource.sdk.controller.InterstitialActivity of the IronSource SDK, not served by Maven
// Central. It shows a plain "Ad" placeholder; a tap is a click, closing reports the interstitial closed.
package com.ironsource.sdk.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialActivity extends Activity {
    public static InterstitialListener listener;
    private InterstitialListener shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = listener;
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null) shown.onInterstitialAdClicked();
            }
        });
        setContentView(placeholder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown != null) shown.onInterstitialAdClosed();
    }
}
