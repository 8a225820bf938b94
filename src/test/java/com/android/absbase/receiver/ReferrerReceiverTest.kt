/*
 * Sends an install-referrer broadcast addressed to this package and checks that the tracker parsed
 * the source out of the URL-encoded referrer extra. Default preferences are cleared first, so a
 * source stored by an earlier test cannot satisfy the assertion.
 */
package com.android.absbase.receiver

import android.content.Intent
import android.os.Looper
import com.android.absbase.utils.PrefStore
import com.veltelin.referrer.ReferrerTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferrerReceiverTest {

    @Test
    fun installReferrerBroadcastReachesTheTracker() {
        // no source stored by an earlier test
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        // The referrer extra is percent-encoded; decoded it reads
        // "utm_source=newsletter&utm_medium=email", from which the tracker is expected to take the
        // source "newsletter".
        val intent = Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(RuntimeEnvironment.getApplication().packageName)
            .putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail")
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("newsletter", ReferrerTracker.instance.source)
    }
}
