// Stand-in for com.adcolony.sdk.AdColonyInterstitialActivity of the AdColony SDK, not served by Maven Central.
// It shows a plain "Ad" placeholder.
package com.adcolony.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdColonyInterstitialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        setContentView(placeholder);
    }
}
