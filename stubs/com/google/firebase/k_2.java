// Stands in for Firebase's app setup, called by the obfuscated name k_2.M(context) (Firebase can't be had
// here): keeps the context it is given.
package com.google.firebase;

import android.content.Context;

public final class k_2 {
    public static Context context;

    public static void M(Context context) {
        k_2.context = context;
    }
}
