// Stand-in for com.ironsource.sdk.controller.ControllerActivity of the IronSource SDK, not served by Maven Central.
package com.ironsource.sdk.controller;

import android.app.Activity;

public class ControllerActivity extends Activity {
}
