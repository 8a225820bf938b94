// Stands in for Flurry Marketing's messaging reports (not served by Maven Central): keeps the reported
// messages in memory, sends nothing.
package com.flurry.android.marketing.messaging;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;

import java.util.ArrayList;
import java.util.List;

public final class FlurryMessaging {
    public static final List<FlurryMessage> received = new ArrayList<>();
    public static final List<FlurryMessage> clicked = new ArrayList<>();
    public static final List<FlurryMessage> cancelled = new ArrayList<>();

    public static void logNotificationReceived(FlurryMessage message) {
        received.add(message);
    }

    public static void logNotificationClicked(FlurryMessage message) {
        clicked.add(message);
    }

    public static void logNotificationCancelled(FlurryMessage message) {
        cancelled.add(message);
    }
}
