package com.android.absbase.helper.log;

import android.content.SharedPreferences;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PrefFiles;

/**
 * Log configuration backed by shared preferences.
 */
public class LogConfig {

    public static boolean suppressed = false;
    public static boolean enabled = true;
    /**
     * Used when the "debug.file.blockcount" preference is unset.
     */
    static int blockCount = 24; //24 file blocks
    static int levelMask = 63;
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
     */
    static long keepPeriod = 7 * 24 * 60 * 60 * 1000L;
    SharedPreferences prefs;
    private static volatile LogConfig instance;

    private LogConfig() {
        prefs = PrefFiles.getPreferences(AppContext.getContext(), "app_log_config");
    }

    /**
     * Double-checked locking. The volatile field makes the constructed instance fully visible to
     * other threads.
     */
    public static LogConfig getInstance() {
        if (instance == null) {
            synchronized (LogConfig.class) {
                if (instance == null) {
                    instance = new LogConfig();
                }
            }
        }
        return instance;
    }
}
