/*
 * Reports and changes the mobile data switch. getDataState maps the mobile network state from
 * NetworkStateReceiver onto the shared SwitchStates values. On Lollipop and later,
 * switchMobileData only opens a settings screen, trying a chain of targets until one starts. On
 * older versions it checks for a SIM and then calls the enable method by reflection.
 */
package com.evdarix.deskclock.function

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.android.absbase.AppContext
import com.android.absbase.receiver.NetworkStateReceiver
import com.evdarix.deskclock.R
import com.evdarix.deskclock.widget.toast.ToastHelper

class MobileDataController {

    /**
     * Both managers are fetched when the controller is constructed, through AppContext.
     */
    private val connectivityManager = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private var state: SwitchableState = SwitchStates.getUnknownState()

    companion object {
        // Connected and disconnected both report open; any other network state reports closed, and
        // an exception from the receiver reports unknown.
        fun getDataState(): SwitchableState = try {
            when (NetworkStateReceiver.getInstance().getMobileNetworkState()) {
                NetworkStateReceiver.NetworkState.STATE_CONNECTED -> SwitchStates.getOpenState()
                NetworkStateReceiver.NetworkState.STATE_DISCONNECTED -> SwitchStates.getOpenState()
                else -> SwitchStates.getClosedState()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            SwitchStates.getUnknownState()
        }
    }

    @SuppressLint("MissingPermission", "PrivateApi")
    private fun setDataEnabledByReflection(enabled: Boolean): Boolean = try {
        // Lollipop and later use setDataEnabled on TelephonyManager, while older versions use
        // setMobileDataEnabled on ConnectivityManager; both are looked up by name with one boolean
        // parameter.
        @SuppressWarnings("all")
        val instanceManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            telephonyManager else connectivityManager

        @SuppressWarnings("all")
        val methodName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            "setDataEnabled" else "setMobileDataEnabled"

        val method = instanceManager.javaClass.getMethod(methodName, Boolean::class.java)
        // The previous accessibility flag is restored after the call. If invoke throws, the catch
        // shows a failure toast and returns false.
        val access = method.isAccessible
        method.isAccessible = true
        method.invoke(instanceManager, enabled)
        method.isAccessible = access
        true
    } catch (e: Exception) {
        ToastHelper.showTextResId(R.string.tip_switch_click_fail)
        e.printStackTrace()
        false
    }

    @SuppressLint("ObsoleteSdkInt", "MissingPermission")
    fun switchMobileData(enabled: Boolean): Boolean {
        val context = AppContext.getContext()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mobile data is not switched directly here; the matching settings screen is opened instead
            val intent = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
            // Targets are tried in order, each only if the one before could not start: the phone
            // settings, the mobile network activity in settings, wireless settings, then roaming
            // settings, which itself falls back to general settings, and finally a brand-specific
            // screen.
            intent.component = ComponentName("com.android.phone",
                    "com.android.phone.Settings")
            if (!SwitchStates.startActivitySafely(intent)) {
                intent.component = ComponentName("com.android.settings",
                        "com.android.settings.Settings\$MobileNetworkSettingsActivity")
                if (!SwitchStates.startActivitySafely(intent)) {
                    if (!SwitchStates.startWirelessSettings()) {
                        if (!SwitchStates.startRoamingSettings()) {
                            // The brand is upper-cased before matching, so "Huawei" becomes
                            // "HUAWEI" and gets the phone app's multi-SIM network screen. Every
                            // other brand gets the data usage summary.
                            val manufacturer = Build.BRAND.uppercase()
                            when {
                                manufacturer.contains("HUAWEI") -> {
                                    val huawei = Intent(Intent.ACTION_MAIN)
                                    huawei.setClassName("com.android.phone",
                                            "com.android.phone.MSimMobileNetworkSettings")
                                    SwitchStates.startActivitySafely(huawei)
                                }
                                else -> {
                                    val intentSetting = Intent(Intent.ACTION_MAIN)
                                    intentSetting.setClassName("com.android.settings",
                                            "com.android.settings.Settings\$DataUsageSummaryActivity")
                                    SwitchStates.startActivitySafely(intentSetting)
                                }
                            }
                        }
                    }
                }
            }
            // Returns false on this path whether or not a screen opened.
            false
        } else {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            when {
                // Without a SIM no reflection call is tried; a toast explains why and false is
                // returned.
                manager.simState == TelephonyManager.SIM_STATE_ABSENT -> {
                    ToastHelper.showTextResId(R.string.tip_gprs_btn_by_no_sim)
                    return false
                }
                else -> setDataEnabledByReflection(enabled)
            }
        }
    }
}
