// Stands in for Firebase's app setup, FirebaseApp.initializeApp(context) (Firebase can't be had here): keeps
// the context it is given.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    public static Context context;

    /**
     * Void here; Firebase's returns the app.
     */
    public static void initializeApp(Context context) {
        FirebaseApp.context = context;
    }
}
