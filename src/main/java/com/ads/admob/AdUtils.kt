package com.ads.admob

import android.app.Activity
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.android.absbase.AppContext
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdUtils {
    @JvmStatic
    val deviceId: String?
        get() {
            val resolver = AppContext.getContext().contentResolver
            val androidId = resolver?.let { Settings.Secure.getString(it, "android_id") }
            // An empty Android ID, or a device name containing "generic", returns the SDK's fixed
            // emulator test ID rather than a hash, so all such devices share one value.
            if (TextUtils.isEmpty(androidId) || Build.DEVICE.contains("generic")) {
                return AdRequest.DEVICE_ID_EMULATOR
            }
            // MD5 of the Android ID; two attempts, null if the digest is unavailable
            for (i in 0..1) {
                try {
                    val messages = MessageDigest.getInstance("MD5")
                    messages.update(androidId!!.toByteArray())
                    // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and %032X
                    // left-pads, so a digest starting with zero bytes still gives 32 uppercase hex
                    // digits.
                    return String.format(
                        Locale.US, "%032X", BigInteger(1, messages.digest())
                    )
                } catch (e: NoSuchAlgorithmException) {
                }
            }
            return null
        }

    @JvmStatic
    fun getErrorMessage(errorCode: Int) = when (errorCode) {
        AdRequest.ERROR_CODE_NO_FILL -> "no fill"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "network error"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "invalid request"
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "internal error"
        else -> "unknown error"
    }

    @JvmStatic
    fun initAds(appId: String?) {
        // A null app ID skips initialisation without any log.
        appId?.let {
            MobileAds.initialize(AppContext.getContext(), it)
        }
    }

    @JvmStatic
    fun isAdActivity(activity: Activity?): Boolean {
        return activity is AdActivity
    }
}
