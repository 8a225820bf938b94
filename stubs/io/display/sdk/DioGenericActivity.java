// Stands in for the display.io SDK class io.display.sdk.DioGenericActivity (the SDK isn't served):
// the activity an ad format shows itself in.
package io.display.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import io.display.sdk.ads.components.templates.TemplateView;

public class DioGenericActivity extends Activity {
    public boolean backAllowed = true;
    public boolean closeAllowed = true;
    public boolean closeEnabled = true;
    public TemplateView template;

    public void setOrientation(String orientation) {
        setRequestedOrientation("landscape".equals(orientation)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onBackPressed() {
        if (backAllowed && closeAllowed && closeEnabled) super.onBackPressed();
    }
}
