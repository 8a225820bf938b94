// Stand-in for io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity of the Presage (Ogury) SDK, not served by Maven Central.
package io.presage.interstitial.ui;

import android.app.Activity;

public class InterstitialAndroid8TransparentActivity extends Activity {
}
