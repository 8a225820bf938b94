// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads), not served by Maven Central.
// It reaches no server; a test puts an ad unit id in failUnits to have its loads fail with that error code.
package com.google.android.gms.ads

import android.content.Context

class AdRequest private constructor(private val testDevices: Set<String?>) {

    /**
     * True on any device once any id is added; the SDK checks only this device's own id.
     */
    fun isTestDevice(context: Context): Boolean = testDevices.isNotEmpty()

    class Builder {
        private val devices = HashSet<String?>()

        fun addTestDevice(deviceId: String?): Builder {
            devices.add(deviceId)
            return this
        }

        fun build(): AdRequest = AdRequest(devices)
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3

        /** The test device id of an emulator. */
        const val DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB"

        /** Ad unit id to the error code its loads fail with; a unit not listed fills. */
        @JvmStatic
        val failUnits = HashMap<String?, Int>()
    }
}
