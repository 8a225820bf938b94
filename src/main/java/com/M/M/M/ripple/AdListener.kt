/*
 * Per-load events an adapter raises: onFill carries the filled ad, and onError carries a reason
 * string.
 */
package com.M.M.M.ripple

/**
 * What an adapter reports about one load: started, filled, failed, clicked, shown, closed.
 */
interface AdListener {
    fun onStart()
    fun onFill(ad: BaseAd)
    fun onError(error: String)
    fun onClick()
    fun onShow()
    fun onClosed()
}
