// Stand-in for the IronSource mediation SDK's IronSourceError (obfuscated as com.ironsource.mediationsdk.logger.k),
// not served by Maven Central: M() is getErrorMessage.
package com.ironsource.mediationsdk.logger;

public class k {
    private final String message;

    public k(String message) {
        this.message = message;
    }

    public String M() {
        return message;
    }
}
