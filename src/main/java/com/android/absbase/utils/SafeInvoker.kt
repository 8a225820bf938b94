package com.android.absbase.utils

object SafeInvoker {

    /***
     * Invoke function and with try catch inner.
     *
     * @return the result from invoking function, or the defaultValue if result is null OR
     * any Throwable catched during invoking function.
     */
    @Suppress("unused")
    inline fun <T> invokeOrDefault(func: () -> T, defaultValue: T): T {
        return try {
            // A null result counts like a failure and also yields defaultValue.
            func.invoke() ?: defaultValue
        } catch (throwable: Throwable) {
            defaultValue
        }
    }
}
