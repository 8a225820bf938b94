package com.renbezo.applovin

import android.app.Activity
import android.text.TextUtils
import com.bumi.ads.core.InstallTracker
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogFacade
import com.android.absbase.utils.DebugChecker
import com.applovin.adview.AppLovinConfirmationActivity
import com.applovin.adview.AppLovinInterstitialActivity
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings

/**
 * Holds a single AppLovin SDK instance and recognises AppLovin's full-screen activities. The SDK
 * is created lazily on the first read of sdk, from the install config's AppLovin key. The ad
 * classes read sdk before each load, so initialisation happens on demand.
 */
object AppLovinManager {
    private val logTag: String = AppLovinManager::class.java.name

    @JvmStatic
    var sdk: AppLovinSdk? = null
        get() {
            // While no key is configured, field stays null, so every read retries and logs a
            // warning.
            if (field == null) {
                val appKey: String? =
                    InstallTracker.getInstance().config?.appLovinSdkKey
                if (!TextUtils.isEmpty(appKey)) {

                    val debuggable =
                        DebugChecker.isDebuggable()
                    val sdkInitializationConfiguration =
                        AppLovinSdkSettings()
                    // Test ads are turned on only in debuggable builds.
                    sdkInitializationConfiguration.isTestAdsEnabled = debuggable
                    field = AppLovinSdk.getInstance(
                        appKey, sdkInitializationConfiguration,
                        AppContext.getContext()
                    )
                    field!!.initializeSdk()
                } else LogFacade.warn(logTag, "applovin init appkey is null")
            }
            return field
        }
        private set

    @JvmStatic
    fun isAppLovinActivity(activity: Activity?): Boolean {
        // True for AppLovin's interstitial and confirmation screens, false for null or any other
        // activity.
        return activity is AppLovinInterstitialActivity
                || activity is AppLovinConfirmationActivity
    }
}
