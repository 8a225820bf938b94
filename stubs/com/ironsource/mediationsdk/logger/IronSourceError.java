// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.logger.IronSourceError, not served by
// Maven Central.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    /**
     * No error code is kept, whereas IronSource's error also carries one.
     */
    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
