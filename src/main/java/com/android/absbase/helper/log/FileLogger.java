/*
 * Wraps one LogWriter built over a RollingFile and copies LogConfig.levelMask into it once, at
 * construction. log forwards a line with its thread and time only while the logger is open and
 * LogConfig has logging enabled and not suppressed.
 */
package com.android.absbase.helper.log;

import com.android.absbase.AppContext;
import com.android.absbase.helper.storage.CacheDirs;

import java.io.File;

/**
 * Hands log lines to a {@link LogWriter} over the rolling block files, until closed.
 */
final class FileLogger {

    final LogWriter writer;
    volatile boolean closed;

    FileLogger(RollingFile rollingFile) {
        writer = new LogWriter(rollingFile);
        writer.level = LogConfig.levelMask;
    }

    void log(int level, String tag, String msg) {
        if (!closed && LogConfig.enabled && !LogConfig.suppressed) {
            writer.dispatch(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg);
        }
    }

    /**
     * The "log" folder under the external cache dirs, or null when external storage is missing.
     */
    static File getLogDirectory() {
        String path = CacheDirs.getCachePath(AppContext.getContext(), "log");
        return path != null ? new File(path) : null;
    }
}
