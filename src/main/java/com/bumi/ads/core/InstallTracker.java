/*
 * An eagerly created singleton that keeps the install's facts in public mutable fields, which
 * other code reads and writes directly.
 */
package com.bumi.ads.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.absbase.AppContext;
import com.app.core.Config;

/**
 * The install's facts: first install time, version code, whether it is organic (isEnabled), the
 * advertising id, the session time and the app's Config.
 */
public class InstallTracker {
    public static final InstallTracker instance = new InstallTracker();

    public long firstInstallTime;
    public int versionCode;
    public boolean isEnabled;
    public String advertisingId = "";
    public long sessionTime;
    public Config config = new Config();

    /**
     * Any exception while reading the package info leaves versionCode at 0 and sets
     * firstInstallTime to the current time instead.
     */
    private InstallTracker() {
        try {
            Context context = AppContext.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
            versionCode = info.versionCode;
        } catch (Exception e) {
            firstInstallTime = System.currentTimeMillis();
        }
    }

    public static InstallTracker getInstance() {
        return instance;
    }

    /**
     * Static, so callers stamp the shared instance without fetching it first.
     */
    public static void updateSessionTime() {
        instance.sessionTime = System.currentTimeMillis();
    }
}
