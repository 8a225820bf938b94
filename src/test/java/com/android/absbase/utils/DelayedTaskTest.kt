/*
 * Checks that ToastHelper shows its toast through the main thread and that the one-argument
 * DelayedTask.post runs its block on another thread. Work posted to the main looper runs only when
 * the test idles it, so each test idles before asserting.
 */
package com.android.absbase.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DelayedTaskTest {

    @Test
    fun toastIsShownFromTheMainThread() {
        ToastHelper.showToast("saved")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oneArgumentPostRunsOffTheMainThread() {
        val done = CountDownLatch(1)
        var thread: Thread? = null
        DelayedTask.post {
            thread = Thread.currentThread()
            done.countDown()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Waits up to 5 s for the background block; false means the block never ran, and then the
        // thread check below would be meaningless.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotEquals(Looper.getMainLooper().thread, thread)
    }
}
