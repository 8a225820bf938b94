package com.ads.core.appcache.tracking

/**
 * One waterfall entry: the adapter's type id (0 = unknown) and the network's unit id.
 */
open class AdUnit(val id: Int, val uid: String?)
