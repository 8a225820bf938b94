// Stand-in for com.applovin.adview.AppLovinConfirmationActivity of the AppLovin SDK, not served by Maven Central.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinConfirmationActivity extends Activity {
}
