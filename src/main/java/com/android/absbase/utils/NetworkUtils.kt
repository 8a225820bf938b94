/*
 * Uses activeNetworkInfo: no active network gives null and so false. Any exception, such as a
 * missing permission, also yields false.
 */
package com.android.absbase.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.AppContext

object NetworkUtils {
    /**
     * True when the active network is connected.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun isNetworkAvailable(): Boolean = try {
        val cm = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.activeNetworkInfo?.isConnected == true
    } catch (e: Exception) {
        false
    }
}
