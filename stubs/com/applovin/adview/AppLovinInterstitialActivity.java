// Stand-in for com.applovin.adview.AppLovinInterstitialActivity of the AppLovin SDK, not served by Maven Central.
// It shows a plain "Ad" placeholder; a tap is a click, closing reports the ad hidden.
package com.applovin.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AppLovinInterstitialActivity extends Activity {
    static AppLovinInterstitialAdDialog showing;
    private AppLovinInterstitialAdDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = showing;
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x1A, 0x5F, 0x9E));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.clickListener != null) dialog.clickListener.adClicked(dialog.ad);
            }
        });
        setContentView(placeholder);
    }

    public void dismiss() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showing == dialog) showing = null;
        if (dialog != null && dialog.displayListener != null) dialog.displayListener.adHidden(dialog.ad);
    }
}
