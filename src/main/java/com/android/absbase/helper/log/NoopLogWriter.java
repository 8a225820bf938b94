package com.android.absbase.helper.log;

/**
 * Log writer that discards everything.
 */
public final class NoopLogWriter extends AbstractLogWriter {
    public static final NoopLogWriter INSTANCE = new NoopLogWriter();

    /**
     * Every call that passes the mask ends here and is dropped.
     */
    @Override
    protected final void write(int level, Thread threadSelf, long timestamp,
                               String tag, String msg) {

    }


}
