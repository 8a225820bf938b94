// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest of Google Mobile Ads (play-services-ads), not served by Maven Central.
// It reaches no server; AdLoader fails a load when its unit is in AdRequest.failUnits.
package com.google.android.gms.ads.doubleclick

import android.content.Context

class PublisherAdRequest private constructor(private val testDevices: Set<String?>) {

    /**
     * Any added id makes this true; the SDK matches this device's own id.
     */
    fun isTestDevice(context: Context): Boolean = testDevices.isNotEmpty()

    class Builder {
        private val devices = HashSet<String?>()

        fun addTestDevice(deviceId: String?): Builder {
            devices.add(deviceId)
            return this
        }

        fun build(): PublisherAdRequest = PublisherAdRequest(devices)
    }
}
