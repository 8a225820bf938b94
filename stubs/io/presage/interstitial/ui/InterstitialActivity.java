// Stand-in for io.presage.interstitial.ui.InterstitialActivity of the Presage (Ogury) SDK, not served by Maven
// Central. It shows a plain "Ad" placeholder; closing reports the ad closed.
package io.presage.interstitial.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import io.presage.interstitial.PresageInterstitialCallback;

public class InterstitialActivity extends Activity {
    public static PresageInterstitialCallback callback;
    private PresageInterstitialCallback shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = callback;
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
        setContentView(placeholder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown != null) shown.onAdClosed();
    }
}
