// Stand-in for com.ironsource.sdk.controller.OpenUrlActivity of the IronSource SDK, not served by Maven Central.
package com.ironsource.sdk.controller;

import android.app.Activity;

public class OpenUrlActivity extends Activity {
}
