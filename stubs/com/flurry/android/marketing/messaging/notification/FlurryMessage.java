// Stands in for Flurry Marketing's push message (not served by Maven Central): title, body and app data.
package com.flurry.android.marketing.messaging.notification;

import java.util.HashMap;

public class FlurryMessage {
    private final String title;
    private final String body;
    private final HashMap<String, String> appData;

    public FlurryMessage(String title, String body, HashMap<String, String> appData) {
        this.title = title;
        this.body = body;
        this.appData = appData;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public HashMap<String, String> getAppData() {
        return appData;
    }

    @Override
    public String toString() {
        return "FlurryMessage{title=" + title + ", body=" + body + ", appData=" + appData + "}";
    }
}
