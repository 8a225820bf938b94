// Stand-in for the IronSource mediation SDK's IntegrationHelper (obfuscated as com.ironsource.mediationsdk.W.M),
// not served by Maven Central: M(activity) = validateIntegration, which checks nothing here.
package com.ironsource.mediationsdk.W;

import android.app.Activity;

public class M {
    public static void M(Activity activity) {
    }
}
