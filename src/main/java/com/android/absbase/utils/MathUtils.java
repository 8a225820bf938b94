/*
 * Float helpers: clamp limits a value to the range 0..1, and lerp interpolates linearly between
 * two values.
 */
package com.android.absbase.utils;

import java.util.Random;

public final class MathUtils {
    public static final MathUtils INSTANCE = new MathUtils();
    private static final Random random = new Random();
    private static final float DEG_TO_RAD = 0.017453292f;
    private static final float RAD_TO_DEG = 57.295784f;

    private MathUtils() {
        super();
    }

    public static final float clamp(float value) {
        if (value < 0.0f) {
            value = 0.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }

        return value;
    }

    /**
     * Computes x + alpha·(y − x): lerp(10, 20, 0.25) gives 12.5; alpha is not clamped, so values
     * outside 0..1 extrapolate.
     */
    public static final float lerp(float x, float y, float alpha) {
        return x + alpha * (y - x);
    }
}
