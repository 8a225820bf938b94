package com.android.absbase.helper.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ProcessUtils;
import com.android.absbase.utils.concurrent.TaskExecutor;

import java.io.File;

/**
 * Routes log calls to the current LogSink.
 */
public final class LogRouter {
    /**
     * Created during class initialization, so the file setup task is submitted on first use of
     * LogRouter.
     */
    private static final LogSink defaultSink = new FileSink();

    /**
     * current() falls back to defaultSink if this is ever null.
     */
    private static volatile LogSink sink = defaultSink;

    public static void verbose(final String tag, final String message) {
        current().verbose(tag, message);
    }

    public static void debug(final String tag, final String message) {
        current().debug(tag, message);
    }

    public static void info(final String tag, final String message) {
        current().info(tag, message);
    }


    public static void warn(final String tag, final String message) {
        current().warn(tag, message);
    }

    public static void warnWithThrowable(final String tag, final String message,
                                         final Throwable throwable) {
        // The stack trace follows a newline so that message and trace go out as one entry.
        current().warn(tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void error(final String tag, final String message) {
        current().error(tag, message);
    }

    public static void errorWithThrowable(final String tag, final String message,
                                          final Throwable throwable) {
        current().error(tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void flush() {
        current().flush();
    }

    public static void close() {
        current().close();
    }

    private static LogSink current() {
        LogSink current = sink;
        return current != null ? current : defaultSink;
    }


    private static final class FileSink implements LogSink {
        volatile FileLogger fileLogger;

        /**
         * Setup runs on TaskExecutor, so fileLogger stays null until it finishes. Calls made
         * before then are dropped, not queued.
         */
        private FileSink() {
            TaskExecutor.getInstance().submit(new TaskExecutor.Task<Object>() {
                @Override
                public Object compute() {
                    try {
                        File logDir = FileLogger.getLogDirectory();
                        if (logDir != null) {
                            // Stored preferences override the defaults of 24 blocks and 7 days.
                            int blockCount = LogConfig
                                    .getInstance()
                                    .prefs.getInt(
                                            "debug.file.blockcount",
                                            LogConfig.blockCount);

                            long keepPeriod = LogConfig
                                    .getInstance()
                                    .prefs.getLong(
                                            "debug.file.keepperiod",
                                            LogConfig.keepPeriod);

                            String processName = null;
                            Context context = AppContext.getContext();
                            if (null != context) {
                                processName = ProcessUtils.getProcessName(context);
                                if (null != processName) {
                                    // For example, "com.app:remote" becomes "com.app.remote". Each
                                    // process then writes its own block files, and parseIndex
                                    // still reads "3.com.app.remote.log" as index 3 because it
                                    // stops at the first dot.
                                    processName = processName.toLowerCase().replace(':', '.');
                                }
                            }

                            // An empty or unknown process name falls back to "main".
                            if (TextUtils.isEmpty(processName)) {
                                processName = "main";
                            }

                            String name = "file.tracer." + processName;
                            String extension = "." + processName + ".log";
                            RollingFile rollingFile = new RollingFile(logDir, blockCount,
                                    name, extension, keepPeriod);

                            // Published through the volatile field, so logging threads see a fully
                            // constructed FileLogger.
                            FileSink.this.fileLogger = new FileLogger(rollingFile);
                        }
                    } catch (Throwable ignored) { }

                    return null;
                }
            });
        }

        @Override
        public final void verbose(String tag, String message) {
            // The level values match the flags in LogLevel and the writer mask.
            if (fileLogger != null) fileLogger.log(1, tag, message);
        }

        @Override
        public final void debug(String tag, String message) {
            if (fileLogger != null) fileLogger.log(2, tag, message);
        }

        @Override
        public final void info(String tag, String message) {
            if (fileLogger != null) fileLogger.log(4, tag, message);
        }

        @Override
        public final void warn(String tag, String message) {
            if (fileLogger != null) fileLogger.log(8, tag, message);
        }

        @Override
        public final void error(String tag, String message) {
            if (fileLogger != null) fileLogger.log(16, tag, message);
        }

        @Override
        public final void flush() {
            if (fileLogger != null) {
                // The volatile field is read once here, and the local copy is used for the writer
                // access.
                FileLogger fw = fileLogger;
                if (fw.writer != null) {
                    fw.writer.requestFlush();
                }
            }
        }

        @Override
        public final void close() {
            if (fileLogger != null) {
                FileLogger fw = fileLogger;
                fw.writer.requestFlush();
                // closed is set only after the flush request.
                fw.closed = true;
            } else {
                // With no logger yet, close sets LogConfig.suppressed instead.
                LogConfig.suppressed = true;
            }
        }
    }

    /**
     * Sink interface for log output.
     */
    public interface LogSink {
        void verbose(String tag, String message);
        void debug(String tag, String message);
        void info(String tag, String message);
        void warn(String tag, String message);
        void error(String tag, String message);
        void flush();
        void close();
    }

}
