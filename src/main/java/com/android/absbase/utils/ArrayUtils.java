/*
 * Joins two arrays into a newly allocated one whose element type comes from the first array rather
 * than from T; an element that cannot be stored becomes an IllegalArgumentException naming both
 * component types.
 */
package com.android.absbase.utils;

import java.lang.reflect.Array;

public final class ArrayUtils {

    /**
     * With a null origin, returns a shallow copy of additional. Otherwise the result keeps
     * origin's component type and has origin.length + additional.length slots.
     */
    public static <T> T[] concat(final T[] origin, final T[] additional) {
        // Read before the null check, so a null additional throws NullPointerException whether or
        // not origin is null.
        final int capacityIncrement = additional.length;

        if (origin == null) {
            final T[] result = additional.clone();
            return result;
        } else {
            final Class<?> clazz = origin.getClass().getComponentType();
            final T[] result = (T[]) Array.newInstance(clazz, origin.length + capacityIncrement);
            System.arraycopy(origin, 0, result, 0, origin.length);

            try {
                // System.arraycopy checks each stored element: an origin String[] typed as
                // Object[] joined with an Integer[] fails here and is reported as "Cannot store
                // java.lang.Integer in an array of java.lang.String".
                System.arraycopy(additional, 0, result, origin.length, capacityIncrement);
            } catch (final ArrayStoreException e) {
                final Class<?> adClass = additional.getClass().getComponentType();

                if (!clazz.isAssignableFrom(adClass)) {
                    throw new IllegalArgumentException("Cannot store "
                            + adClass.getName() + " in an array of "
                            + clazz.getName(), e);
                } else {
                    throw e;
                }
            }

            return result;
        }
    }
}
