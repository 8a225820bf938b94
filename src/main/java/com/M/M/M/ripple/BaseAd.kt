/*
 * Drives one ad load through a tracked lifecycle. setUnitId posts startLoad to the main thread and
 * arms a timeout timer. The subclass must then report back through onAdLoaded or onAdError.
 * onShown, onClicked and onClosed update the integer state, emit stats events through report and
 * forward to the optional AdListener. After a timeout, a late load or error only resets the
 * adapter. A loaded object stays usable for a fixed cache window, and reset passes it to destroyAd
 * on the main thread.
 */
package com.M.M.M.ripple

import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.ads.sdk.UserType
import com.ads.cache.AdLoadCallback
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.helper.log.LogFacade
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.concurrent.TaskExecutor
import com.stats.EventLogger
import java.util.Timer
import java.util.TimerTask

abstract class BaseAd : Ad {
    private var clicked = false
    @JvmField
    var cacheKey: String? = null
    @JvmField
    var shown = false
    @JvmField
    var unitId: String? = null
    @JvmField
    var listener: AdListener? = null
    @JvmField
    var adName: String? = null
    @JvmField
    var debug: Boolean
    /**
     * Wall-clock time of the last successful load, which isValid measures against CACHE_DURATION.
     * It is zero after reset.
     */
    private var loadTime = 0L
    /**
     * Timeout delay in milliseconds. setUnitId arms no timer when this is zero or less.
     */
    private var timeoutMillis: Long = 30000
    /**
     * The timer thread and the lifecycle callbacks both clear this, always through the
     * synchronized cancelTimer.
     */
    private var timeoutTimer: Timer? = null
    /**
     * Platform ad object handed to onAdLoaded. It is null before a fill and after reset.
     */
    protected var adObject: Any? = null
    @JvmField
    var state = 0

    override fun getPriority(): Int {
        return 0
    }

    override fun setUnitId(unitId: String) {
        // An empty id goes straight to onAdError, which sets STATE_LOADED_ERROR unless the ad has
        // timed out. No load is posted and no timer is armed.
        if (TextUtils.isEmpty(unitId)) {
            onAdError("unit id is null")
            return
        }
        state = 1
        this.unitId = unitId
        if (debug) {
            LogFacade.debug(
                TAG,
                identity + "<" + adName + "> load  " + (if (this.unitId == null) "null" else this.unitId)
            )
        }
        // startLoad runs on the main thread. Any exception it throws is reported through
        // onAdError instead of escaping.
        runOnMainThread(object : Runnable {
            override fun run() {
                try {
                    if (debug) {
                        LogFacade.debug(TAG, identity + "<" + adName + "> request " + this@BaseAd.unitId)
                    }
                    report(this@BaseAd.unitId, "request")
                    if (listener != null) {
                        listener!!.onStart()
                    }
                    startLoad()
                } catch (e: Exception) {
                    onAdError(e.toString())
                    if (debug) {
                        LogFacade.error(TAG, "load error: " + e.toString())
                    }
                }
            }
        })
        // With the default 30000 ms, a load that has reported neither fill nor error 30 s after
        // setUnitId receives a "timeout" error.
        if (timeoutMillis > 0) {
            try {
                timeoutTimer = Timer()
                timeoutTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // The timer thread does not call onTimeout directly. It hands the call to
                        // DelayedTask and then drops the timer.
                        DelayedTask.runWithDelay(object : DelayedTask(1) {
                            override fun run() {
                                onTimeout()
                            }
                        })
                        cancelTimer()
                    }
                }, timeoutMillis)
            } catch (e: Throwable) {
                // A failure to create or schedule the timer is only logged, and the load continues
                // without a timeout.
                DebugLog.printStackTrace(e)
            }
        }
    }

    private fun reset() {
        // The ad is captured before adObject is cleared below, so the posted destroyAd still
        // receives it.
        val ad = adObject
        if (ad != null) {
            runOnMainThread(object : Runnable {
                override fun run() {
                    try {
                        destroyAd(ad)
                    } catch (e: Exception) {
                        if (debug) {
                            LogFacade.error(TAG, "destory error: " + e.toString())
                        }
                    }
                }
            })
        }
        // The listener is dropped, so no further callbacks reach it after destroy or a timed-out
        // load.
        listener = null
        unitId = null
        adObject = null
        state = STATE_DESTROY
        shown = false
        clicked = false
        loadTime = 0
        cancelTimer()
    }

    fun destroy() {
        if (debug) {
            LogFacade.debug(TAG, identity + "<" + adName + "> destroy  " + unitId)
        }
        reset()
    }

    @Synchronized
    private fun cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer!!.cancel()
            timeoutTimer = null
        }
    }

    protected open fun onAdLoaded(ad: Any) {
        // A load that finishes after the timeout is destroyed and the adapter reset, so no fill is
        // reported.
        if (state == STATE_TIMEOUT) {
            // Storing the ad first lets reset pass this late object to destroyAd.
            adObject = ad
            reset()
        } else {
            cancelTimer()
            shown = false
            clicked = false
            // This starts the cache window. An ad loaded at time t stays valid until t + 1800000
            // ms.
            loadTime = System.currentTimeMillis()
            if (debug) {
                LogFacade.debug(
                    TAG,
                    identity + "<" + adName + "> loaded " + ad.javaClass.name + "   " + unitId
                )
            }
            report(unitId, "fill")
            state = STATE_LOAD
            adObject = ad
            if (listener != null) {
                listener!!.onFill(this)
            }
        }
    }

    protected fun onAdError(errorMsg: String) {
        if (state == STATE_TIMEOUT) {
            reset()
        } else {
            cancelTimer()
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> error [" + errorMsg + "] " + unitId)
            }
            // The error tag is identity plus the message. With priority 0, "timeout" gives
            // "0_timeout" and an empty message gives "0_error_null".
            var error = identity
            error += "_" + if (TextUtils.isEmpty(errorMsg)) "error_null" else errorMsg
            EventLogger.log("ad", "source",
                "usertype", UserType.userType.toString(),
                "buyuser", UserType.buyUser,
                "error", error)
            state = STATE_LOADED_ERROR
            if (listener != null) {
                listener!!.onError(errorMsg)
            }
        }
    }

    /**
     * The state is set to TIMEOUT only after onAdError. Setting it first would make onAdError
     * reset and drop the timeout error.
     */
    protected fun onTimeout() {
        cancelTimer()
        onAdError("timeout")
        state = STATE_TIMEOUT
    }

    protected fun onClicked() {
        // A click is reported once per load. reset and onAdLoaded clear the flag.
        if (clicked) {
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> has been clicked  " + unitId)
            }
        } else {
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> clicked  " + unitId)
            }
            report(unitId, "click")
            // A click on an ad past its cache window is also reported as "expired".
            if (!isValid) {
                report(unitId, "expired")
            }
            state = STATE_CLICKED
            if (listener != null) {
                listener!!.onClick()
            }
            clicked = true
        }
    }

    @Synchronized
    protected fun onShown() {
        if (shown) {
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> has been show  " + unitId)
            }
        } else {
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> show  " + unitId)
            }
            report(unitId, "show")
            state = STATE_SHOWED
            if (listener != null) {
                listener!!.onShow()
            }
            shown = true
        }
    }

    protected fun onClosed() {
        if (debug) {
            LogFacade.debug(TAG, identity + "<" + adName + "> close  " + unitId)
        }
        // Only the state changes here. adObject, the listener and the flags stay in place until
        // destroy is called.
        state = STATE_DESTROY
        if (listener != null) {
            listener!!.onClosed()
        }
    }

    /**
     * Returns the ad only while it is inside the cache window. Otherwise it destroys this adapter,
     * which also clears the listener and the unit id, and returns null.
     */
    fun getValidAdObject(): Any? {
        return if (isValid) {
            adObject
        } else {
            destroy()
            null
        }
    }

    val isValid: Boolean
        get() {
            if (adObject == null) {
                if (debug) {
                    LogFacade.debug(TAG, identity + "<" + adName + "> invalid: object is null")
                }
                return false
            }
            // For example, an ad loaded 1799999 ms ago is valid, and one loaded 1800000 ms ago is
            // not.
            val valid = System.currentTimeMillis() - loadTime < CACHE_DURATION
            if (debug) {
                LogFacade.debug(TAG, identity + "<" + adName + "> valid status: " + valid)
            }
            return valid
        }

    protected abstract fun startLoad()
    protected abstract fun destroyAd(ad: Any?)
    val identity: String
        get() = "" + getPriority()

    open fun registerView(
        parentView: View,
        clickView: View?,
        clickableViews: List<View>?
    ) {
        // The base versions of registerView and unregisterView only log.
        if (debug) {
            LogFacade.debug(TAG, identity + "<" + adName + "> registerView  " + unitId)
        }
    }

    open fun unregisterView() {
        if (debug) {
            LogFacade.debug(TAG, identity + "<" + adName + "> unregisterView  " + unitId)
        }
    }

    /**
     * Logs one stats event whose uid field is identity_[uid]_postfix and whose source field is
     * identity_postfix. With priority 0 and unit "abc", a click gives "0_[abc]_click" and
     * "0_click".
     */
    fun report(uid: String?, postfix: String) {
        val id = identity
        EventLogger.log("ad", "source",
            "usertype", UserType.userType.toString(),
            "buyuser", UserType.buyUser,
            "uid", id + "_[" + uid + "]_" + postfix,
            "source", id + "_" + postfix)
    }

    /**
     * Adapts AdListener events to an AdLoadCallback, always passing base as the ad. onClosed is
     * reported as onAdCached. A null callback drops every event.
     */
    class ListenerAdapter(
        private val base: BaseAd,
        private val callback: AdLoadCallback?
    ) : AdListener {
        override fun onStart() {
            if (callback != null) {
                callback.onAdRequested()
            }
        }

        override fun onClosed() {
            if (callback != null) {
                callback.onAdCached(base)
            }
        }

        override fun onFill(ad: BaseAd) {
            if (callback != null) {
                callback.onAdFilled(base)
            }
        }

        override fun onError(error: String) {
            if (callback != null) {
                callback.onAdFailed(error)
            }
        }

        override fun onShow() {
            if (callback != null) {
                callback.onAdShown(base)
            }
        }

        override fun onClick() {
            callback?.onAdClicked(base)
        }
    }

    companion object {
        val TAG: String = BaseAd::class.java.name

        // A loaded ad stays usable for 30 minutes.
        private const val CACHE_DURATION = 1800000L
        /**
         * Values stored in state. onAdLoaded and onAdError check STATE_TIMEOUT to discard late
         * results.
         */
        private const val STATE_LOADED_ERROR = 2
        private const val STATE_LOAD = 3
        private const val STATE_SHOWED = 4
        private const val STATE_CLICKED = 5
        private const val STATE_DESTROY = 6
        private const val STATE_TIMEOUT = 7

        @JvmStatic
        protected fun runOnMainThread(runnable: Runnable) {
            // Runs inline when already on the main looper, so a main-thread caller sees the effect
            // before returning. Otherwise the runnable is posted to the main thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run()
            } else {
                TaskExecutor.postToMain(runnable)
            }
        }
    }

    init {
        // debug follows DebugChecker.isDebuggable at construction time, and every LogFacade call
        // here is gated on it.
        debug = DebugChecker.isDebuggable()
    }
}
