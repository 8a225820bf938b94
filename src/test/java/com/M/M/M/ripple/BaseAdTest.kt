/*
 * Checks how BaseAd handles a fill that arrives after the load has timed out. SlowAd records every
 * ad passed to destroyAd, and the test itself calls onTimeout and then onAdLoaded, so the late ad
 * must be the only one destroyed.
 */
package com.M.M.M.ripple

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The adapter base: what it does with a network's answer. */
@RunWith(RobolectricTestRunner::class)
class BaseAdTest {
    /** A network adapter whose ad arrives only when the test hands it over. */
    private class SlowAd : BaseAd() {
        val destroyed = ArrayList<Any?>()
        /**
         * startLoad does nothing, so the only ad ever delivered is the one fillAfterTimeout passes
         * in.
         */
        override fun startLoad() {}
        override fun destroyAd(ad: Any?) { destroyed.add(ad) }
        override fun getAdType() = 1
        fun fillAfterTimeout(ad: Any) { onTimeout(); onAdLoaded(ad) }
    }

    @Test
    fun anAdArrivingAfterTheTimeoutIsDestroyed() {
        val ad = SlowAd()
        ad.setUnitId("unit")
        ad.fillAfterTimeout("late ad")
        assertEquals(listOf<Any?>("late ad"), ad.destroyed)
    }
}
