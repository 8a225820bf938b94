// Stand-in for io.presage.EulaActivity of the Presage (Ogury) SDK, not served by Maven Central.
package io.presage;

import android.app.Activity;

public class EulaActivity extends Activity {
}
