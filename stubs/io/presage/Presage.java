// Stand-in for io.presage.Presage of the Presage (Ogury) SDK, not served by Maven Central. start keeps nothing.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();

    public static Presage getInstance() {
        return instance;
    }

    public void start(String apiKey, Context context) {
    }
}
