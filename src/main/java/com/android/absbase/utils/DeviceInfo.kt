/*
 * Reports display sizes, a root check, a device id and a region code for the app. The screen size
 * is captured once at init from the app context, while app width, height and density are read
 * fresh on each call. The device id is cached in private shared preferences after the first
 * successful numeric read from TelephonyManager. The region code prefers the SIM country and falls
 * back to the locale country.
 */
package com.android.absbase.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.android.absbase.AppContext
import java.io.File

@SuppressLint("MissingPermission")
object DeviceInfo {

    private val screenWidth: Int
    private val screenHeight: Int
    private val density: Float

    /**
     * These vals are set once, when the object is first used, so getScreenWidth and
     * getScreenHeight do not track later display changes.
     */
    init {
        val displayMetrics = AppContext.getContext().resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        density = displayMetrics.density
    }

    private const val DEFAULT_ID = "0000000000000000"
    private const val PREFS_NAME = "device_id"
    private const val ID_KEY = "random_id"

    @JvmStatic
    fun getScreenWidth() = screenWidth

    @JvmStatic
    fun getScreenHeight() = screenHeight

    @JvmStatic
    fun getAppWidth() = getWidthPixels(AppContext.getContext())

    @JvmStatic
    fun getAppHeight() = getDisplayMetrics(AppContext.getContext()).heightPixels

    /** Looks for an "su" binary in any directory listed in PATH. */
    @JvmStatic
    fun isRooted() = try {
        // An unset PATH yields null, and the elvis below turns it into false; any exception while
        // listing directories also gives false. dropLastWhile removes trailing empty entries, so
        // "a:b:" checks only a and b.
        System.getenv("PATH")?.let {
            it.isNotEmpty()?.and(it.split(":")
                    .dropLastWhile { it.isEmpty() }.toTypedArray().any {
                val dir = File(it)
                dir.exists() && dir.isDirectory &&
                        dir.listFiles()?.any { TextUtils.equals(it.name, "su") } ?: false
            })
        }
    } catch (e: Exception) {
        false
    } ?: false

    @JvmStatic
    fun getWidthPixels(context: Context) = getDisplayMetrics(context).widthPixels

    @JvmStatic
    fun getDensity(context: Context) = getDisplayMetrics(context).density

    @JvmStatic
    private fun getDisplayMetrics(context: Context) = context.resources.displayMetrics

    /**
     * Adding 0.5 before toInt rounds positive values to the nearest pixel: 10dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    @JvmStatic
    fun dipToPx(context: Context, dpValue: Float) = (dpValue * getDensity(context) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dpValue: Float) = dipToPx(AppContext.getContext(), dpValue)

    /**
     * Unlike dipToPx, this returns the Float without truncating it.
     */
    @JvmStatic
    fun spToPx(spValue: Float) = spValue * getDisplayMetrics(AppContext.getContext()).scaledDensity + 0.5f

    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        // A null context returns null; a missing key yields DEFAULT_ID, which triggers a fresh
        // read.
        var deviceId = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.getString(ID_KEY, DEFAULT_ID)
        if (context != null && (deviceId == null || deviceId == DEFAULT_ID)) {
            try {
                deviceId = readImei(context)
                // A null or non-numeric id throws here, so nothing is stored and the raw value is
                // returned, which means the next call reads again. A stored id is the Long's
                // string, so "0123" is saved as "123" even though this call returns "0123".
                val id = deviceId!!.toLong()
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .edit().putString(ID_KEY, id.toString()).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return deviceId
    }

    @JvmStatic
    fun getAndroidId(context: Context?) =
            context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    @JvmStatic
    private fun readImei(context: Context): String? {
        // Any failure, such as a missing permission, gives null.
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getLocaleCountry(context: Context) =
            context.resources.configuration.locale.country.uppercase()

    @JvmStatic
    fun getSimCountry(context: Context): String? {
        val country = try {
            val telephonyManager = context
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Strips leading and trailing spaces and control characters.
            telephonyManager.simCountryIso.trim { it <= ' ' }
        } catch (e: Exception) {
            null
        }
        if (!TextUtils.isEmpty(country)) {
            // Parts taken from a comma list keep their case, so " us,CA" returns "us". If dropping
            // trailing empty parts leaves only one part, as with "us,", the whole string is
            // uppercased to "US,".
            if (country!!.contains(",")) {
                // Several ISO codes: take the first non-blank of the first two
                val parts = country.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.size > 1) {
                    if (parts[0].trim { it <= ' ' }.isNotEmpty()) {
                        return parts[0].trim { it <= ' ' }
                    }
                    if (parts[1].trim { it <= ' ' }.isNotEmpty()) {
                        return parts[1].trim { it <= ' ' }
                    }
                    return null
                }
            }
            return country.uppercase()
        }
        return null
    }

    @JvmStatic
    fun getRegionCode(context: Context): String {
        val region = getSimCountry(context)
        // Both null and an empty SIM country fall back to the locale country.
        return if (TextUtils.isEmpty(region)) getLocaleCountry(context) else region!!
    }
}
