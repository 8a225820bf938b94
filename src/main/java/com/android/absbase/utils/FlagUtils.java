/*
 * Bit-flag helpers: combine ORs a flag in, and hasFlag is true only when every bit of flag is set,
 * so 0b0011 fails against 0b0110.
 */
package com.android.absbase.utils;

public final class FlagUtils {
    public static final FlagUtils INSTANCE = new FlagUtils();

    private FlagUtils() {
        super();
    }

    public static final int combine(int flags, int flag) {
        return flags | flag;
    }

    public static final boolean hasFlag(int flags, int flag) {
        return flag == (flags & flag);
    }
}
