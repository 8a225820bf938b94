/*
 * Both values are read from InstallTracker on every access and never stored here.
 */
package com.ads.sdk

import com.bumi.ads.core.InstallTracker

/**
 * The event attributes "usertype" (whether the install is organic) and "buyuser" (the advertising id).
 */
object UserType {
    val userType: Boolean
        get() = InstallTracker.getInstance().isEnabled
    val buyUser: String
        get() = InstallTracker.getInstance().advertisingId
}
