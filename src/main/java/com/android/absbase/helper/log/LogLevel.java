package com.android.absbase.helper.log;

/**
 * Maps a log level flag to its letter.
 */
public final class LogLevel {

    public static final LogLevel INSTANCE = new LogLevel();

    /**
     * Levels are single-bit flags from 1 to 32. Any other value, including combined bits, maps to
     * "-".
     */
    public static String toLetter(int level) {
        String letter;
        switch (level) {
            case 1:
                letter = "V";
                break;
            case 2:
                letter = "D";
                break;
            case 4:
                letter = "I";
                break;
            case 8:
                letter = "W";
                break;
            case 16:
                letter = "E";
                break;
            case 32:
                letter = "A";
                break;
            default:
                letter = "-";
                break;
        }
        return letter;
    }
}
