// Stands in for Firebase Cloud Messaging's message (Firebase can't be had here): the data it carries.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase's RemoteMessage is built from a Bundle or its Builder, not from a map like this.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}
