/*
 * Runs a waterfall over a queue of AdUnit entries, handing each entry's uid to the Ad handler
 * registered under its type id. Each failure, whether from onError or found in the entry, appends
 * to errors and moves to the next entry. An exhausted queue sets STATE_ERROR and passes the joined
 * messages to onAdFailed. Handlers and queue must be set before the first dispatchNext. A fill
 * stores the unit and sets STATE_LOADED, and later show, click and close events reach listener
 * through it.
 */
package com.ads.cache

import android.util.SparseArray
import com.ads.core.appcache.tracking.AdUnit
import com.M.M.M.ripple.Ad
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd

class PriorityLoader : AdListener {
    private var state: Int = 0
    val tag = PriorityLoader::class.java.name
    var key: String? = null
    var unit: BaseAd? = null
    var queue: Iterator<AdUnit?>? = null
    var listener: AdLoadCallback? = null
    var errors = StringBuilder()
    /**
     * Keyed by getAdType(), so a second handler of the same type replaces the first.
     */
    internal val handlers = SparseArray<Ad>()

    constructor()

    constructor(key: String) {
        this.key = key
    }

    /**
     * A close is reported as onAdCached, with the filled unit.
     */
    override fun onClosed() {
        unit?.let {
            listener?.onAdCached(it)
        }
    }

    override fun onShow() {
        unit?.let {
            listener?.onAdShown(it)
        }
    }

    override fun onClick() {
        unit?.let {
            listener?.onAdClicked(it)
        }
    }

    override fun onError(error: String) {
        appendLog(error)
    }

    override fun onStart() {
    }

    fun registerHandlers(vararg ads: Ad?): PriorityLoader {
        if (ads.isEmpty()) {
            return this
        }
        for (h in ads) {
            if (h != null) {
                handlers.put(h.getAdType(), h)
            }
        }
        return this
    }

    /**
     * Every failure goes through here, so two bad entries leave errors as, for example, "type is
     * unknown|type 5 no register|". Each bad entry recurses into dispatchNext, so a long run of
     * them deepens the stack.
     */
    private fun appendLog(error: String) {
        errors.append(error).append("|")
        dispatchNext()
    }

    @Synchronized
    fun dispatchNext() {
        val iterator = queue
        // A null queue is treated like an empty one: the error state is set and the listener, if
        // any, gets the collected messages.
        if (iterator == null || !iterator.hasNext()) {
            state = STATE_ERROR
            listener?.let {
                it.onAdFailed(errors.toString())
            }
            return
        }
        val current = iterator.next()
        if (current == null) {
            appendLog("priority is null")
            return
        }
        val id = current.id
        // 0 marks an unknown ad type
        if (id == 0) {
            appendLog("type is unknown")
            return
        }
        val uid = current.uid
        if (uid.isNullOrEmpty()) {
            appendLog("type $id unit id is null")
            return
        }
        val handler = handlers[id]
        if (handler != null) {
            // The handler reports back through onFill or onError, which decides whether
            // the waterfall continues.
            handler.setUnitId(uid)
        } else {
            appendLog("type $id no register")
        }
    }

    override fun onFill(unit: BaseAd) {
        this.unit = unit
        this.state = STATE_LOADED
        listener?.onAdFilled(unit)
    }

    companion object {
        const val STATE_ERROR = 2
        const val STATE_LOADED = 3
    }
}
