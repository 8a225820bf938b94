/*
 * TextUtils.isEmpty treats a null country like an empty one, so both fall through to
 * DeviceInfo.getRegionCode. The value is worked out anew on every call.
 */
package com.M.M.feedback

import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.utils.DeviceInfo
import com.sellemex.regiontime.RegionDetector

/**
 * The region the app runs in: the country RegionDetector found, else the device's region code.
 */
object AppIdentity {
    @JvmStatic
    fun getIdentifier(): String =
        if (!TextUtils.isEmpty(RegionDetector.country)) RegionDetector.country
        else DeviceInfo.getRegionCode(AppContext.getContext())
}
