/*
 * Closes the given Closeable when it is non-null, then returns true.
 */
package com.android.absbase.utils

import java.io.Closeable

private class CloseAction(private val closeable: Closeable?) : () -> Boolean {
    override fun invoke(): Boolean {
        closeable?.close()
        return true
    }
}
