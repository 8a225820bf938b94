// Stand-in for io.presage.mraid.browser.ShortcutActivity of the Presage (Ogury) SDK, not served by Maven Central.
package io.presage.mraid.browser;

import android.app.Activity;

public class ShortcutActivity extends Activity {
}
