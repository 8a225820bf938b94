package com.android.absbase.helper.log;

import com.android.absbase.utils.FlagUtils;

/**
 * Base log writer filtered by a level mask.
 */
public abstract class AbstractLogWriter {

    /**
     * 63 is 1|2|4|8|16|32, all six level bits, so every level passes by default.
     */
    volatile int level = 63;

    private volatile boolean enabled = true;

    LogLevel formatter;

    public AbstractLogWriter(LogLevel formatter) {
        this.formatter = formatter;
    }

    public AbstractLogWriter() {
        this(LogLevel.INSTANCE);
    }

    public final void dispatch(int level, Thread threadSelf, long timestamp,
            String tag, String msg) {
        // A disabled writer drops everything. Otherwise the level must be a flag set in the mask.
        if (enabled && FlagUtils.hasFlag(this.level, level)) {
            write(level, threadSelf, timestamp, tag, msg);
        }
    }

    protected abstract void write(int level, Thread threadSelf, long timestamp,
                                  String tag, String msg);

}
