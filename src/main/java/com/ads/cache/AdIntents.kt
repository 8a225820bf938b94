/*
 * Packs a native ad's display fields into Intent extras under numbered "bundle_key_" keys.
 * createIntent also stores the cache key under K1 and, when no object is passed, takes the entry
 * from the default AdCache. A PriorityLoader is unwrapped to its unit, and null or an AdInterface
 * yields no intent. Builder prepares a new-task intent bound to the application context.
 */
package com.ads.cache

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.NativeAdSource
import com.android.absbase.AppContext
import com.facebook.ads.NativeAd

object AdIntents {

    internal const val K1 = "key_1"
    private const val K2 = "bundle_key_"


    fun buildIntent(o: Any?, base: Intent?): Intent? {
        return fillIntent(o, base)
    }

    fun createIntent(key: String?, o: Any?): Intent? {
        val intent = Intent()
        intent.putExtra(K1, key)
        return fillIntent(o ?: AdCache.getDefault()[key], intent)
    }

    /**
     * Both native sources share one layout: 1 cover URL, 2 icon URL, 3 rating as float, 4 call to
     * action, 5 body, 6 title, so K2 + 1 becomes "bundle_key_1". Any other object gets back the
     * base intent, or a fresh one, with no ad extras.
     */
    private fun fillIntent(o: Any?, base: Intent?): Intent? {
        var any: Any? = o
        if (any is PriorityLoader) {
            any = any.unit
        }
        // Checked before the when, so an AdInterface that is also a NativeAdSource still yields
        // null.
        if (any == null || any is AdInterface) {
            return null
        }
        val result = base ?: Intent()
        when (any) {
            is NativeAdSource -> {
                val bundle = Bundle()
                bundle.putString(K2 + 1, any.coverImageUrl())
                bundle.putString(K2 + 2, any.iconUrl())
                bundle.putFloat(K2 + 3, any.rating())
                bundle.putString(K2 + 4, any.callToAction())
                bundle.putString(K2 + 5, any.body())
                bundle.putString(K2 + 6, any.title())
                result.putExtras(bundle)
            }
            is NativeAd -> {
                val bundle = Bundle()
                // Cover, icon and rating are written only when present; absent ones leave their
                // key unset, so a reader gets its own default.
                any.adCoverImage?.apply {
                    bundle.putString(K2 + 1, url)
                }
                any.adIcon?.apply {
                    bundle.putString(K2 + 2, url)
                }
                any.adStarRating?.apply {
                    bundle.putFloat(K2 + 3, value.toFloat())
                }
                bundle.putString(K2 + 4, any.adCallToAction)
                bundle.putString(K2 + 5, any.adBody)
                bundle.putString(K2 + 6, any.adTitle)
                result.putExtras(bundle)
            }
        }
        return result
    }


    class Builder {
        lateinit var intent: Intent
        lateinit var context: Context
        var placementId: String? = null
        var newTask: Boolean = false
        var slideClose: Boolean = false

        /**
         * FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from the
         * non-Activity context used here.
         */
        constructor() : this(AppContext.getContext())

        private constructor(context: Context) {
            this.context = context
            this.intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

}
