// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.integration.IntegrationHelper, not served
// by Maven Central: validateIntegration checks nothing here.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
