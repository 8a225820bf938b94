// Stands in for the display.io SDK class io.display.sdk.DioActivity (the SDK isn't served): shows a plain "Ad"
// placeholder for a placement; a tap is onAdClick, closing is onAdClose.
package io.display.sdk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class DioActivity extends DioGenericActivity {
    private String placementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra("placementId");
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x00, 0x79, 0x6B));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k listener = Controller.getInstance().listener;
                if (listener != null) listener.k(placementId);
            }
        });
        setContentView(placeholder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        k listener = Controller.getInstance().listener;
        if (listener != null) listener.S(placementId);
    }
}
