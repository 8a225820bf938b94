// Stands in for Firebase Cloud Messaging's delivery to the app's messaging service (Firebase can't be had
// here): no server, a message arrives only when a test hands one to deliver(), with the context the service
// runs in.
package com.google.firebase.messaging;

import android.content.Context;

public abstract class FirebaseMessagingService {
    private static FirebaseMessagingService service;
    protected Context context;

    /** Makes this service the one that receives the messages. */
    public void register() {
        service = this;
    }

    public static void deliver(Context context, RemoteMessage message) {
        if (service != null) {
            service.context = context;
            service.onMessageReceived(message);
        }
    }

    public abstract void onMessageReceived(RemoteMessage message);
}
