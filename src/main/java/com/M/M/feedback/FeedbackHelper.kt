/*
 * Opens the user's mail app with a feedback message whose subject names appName and whose body
 * carries a device summary. sendFeedback takes the summary from the cached DeviceInfo, logs it,
 * and sends an ACTION_SENDTO intent addressed to feedbackEmail through a mailto URI. DeviceInfo
 * gathers package, region, device, version and locale details once and formats them as labeled
 * lines.
 */
package com.M.M.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogFacade
import com.android.absbase.utils.DeviceInfo as DeviceUtils
import com.android.absbase.utils.PackageUtils

object FeedbackHelper {
    private val TAG: String = FeedbackHelper::class.java.name

    /**
     * Both values are read on each sendFeedback call, so they must be assigned beforehand to fill
     * the subject and the address.
     */
    @JvmStatic
    var feedbackEmail: String = ""
    @JvmStatic
    var appName: String = ""

    @JvmStatic
    fun sendFeedback(context: Context) {
        val deviceInfo = DeviceInfo.getInstance(context)
        val body = deviceInfo.toString()
        LogFacade.debug(TAG, body)
        var subject = String.format("Feedback for %s", appName)
        // Leading blank lines leave room for the user to type above the device summary.
        val text = String.format("\n\n\n\n\n\n\n\n%s", body)
        val uriText = String.format("mailto:%s", feedbackEmail)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        // Needed when the context is not an Activity, since startActivity otherwise throws.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        val uri = Uri.parse(uriText)
        // The action is switched to ACTION_SENDTO, so with the mailto data only apps that handle
        // mailto URIs can receive the intent.
        emailIntent.action = Intent.ACTION_SENDTO
        emailIntent.data = uri
        // When no app matches, startActivity throws; the exception is printed and the call returns
        // without opening anything.
        try {
            context.startActivity(emailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class DeviceInfo private constructor(context: Context) {
        private val appId: String
        private val country: String
        private val locale: String
        private val model: String
        private val androidVersion: String
        private val brand: String
        private val channel: String
        private val versionCode: Int
        private val versionName: String

        override fun toString(): String {
            return "Package Name: " + AppContext.packageName + "\n" +
                    "Country: " + country + "\n" +
                    "Brand: " + brand + "\n" +
                    "Model: " + model + "\n" +
                    "Version: " + versionName + "-" + versionCode + "\n" +
                    "Locale: " + locale + "\n" +
                    "Android version: " + androidVersion
        }

        init {
            // Null results from DeviceUtils become empty strings, so every string field is
            // non-null.
            this.appId = DeviceUtils.getAndroidId(context) ?: ""
            this.country = DeviceUtils.getRegionCode(context) ?: ""
            this.locale = AppIdentity.getIdentifier()
            this.model = Build.MODEL
            this.androidVersion = Build.VERSION.RELEASE
            this.brand = Build.BRAND
            this.channel = DeviceUtils.getDeviceId(context) ?: ""
            this.versionCode = PackageUtils.getVersionCode(context)
            this.versionName = PackageUtils.getVersionName(context)
        }

        companion object {
            private var instance: DeviceInfo? = null

            // Builds the device summary once and reuses it afterwards.
            fun getInstance(context: Context): DeviceInfo {
                // The first caller's context fixes all values, and contexts passed in later calls
                // are ignored.
                var deviceInfo = instance
                if (deviceInfo == null) {
                    deviceInfo = DeviceInfo(context)
                    instance = deviceInfo
                }
                return deviceInfo
            }
        }
    }
}
