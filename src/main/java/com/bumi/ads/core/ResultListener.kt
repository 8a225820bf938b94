/*
 * Both values arrive together in a single call on each update.
 */
package com.bumi.ads.core

/**
 * Told the install's referrer source and type whenever ReferrerTracker sets them.
 */
interface ResultListener {
    fun onSourceUpdated(source: String, type: Int)
}
