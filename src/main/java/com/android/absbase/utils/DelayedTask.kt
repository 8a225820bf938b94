/*
 * Runs a Runnable on a thread chosen by an integer mode, optionally after a delay. The TaskFactory
 * helpers wrap a plain Runnable in an anonymous DelayedTask. They pass it to runWithDelay, which
 * calls dispatch with the task's own delay.
 */
package com.android.absbase.utils

import android.os.Looper
import com.android.absbase.utils.concurrent.TaskExecutor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

abstract class DelayedTask(private val delayMillis: Long, private val mode: Int): Runnable {

    constructor(mode: Int): this(0L, mode)

    companion object TaskFactory {

        @JvmStatic
        fun runWithDelay(t: DelayedTask) {
            t.dispatch(t.delayMillis);
        }

        // Without a delay and mode the runnable goes to the background executor (mode 2).
        @JvmStatic
        fun post(runnable: Runnable?) {
            post(runnable, 0L, 2)
        }

        @JvmStatic
        fun post(runnable: Runnable?, delayMillis: Long, mode: Int) {
            runWithDelay(object : DelayedTask(delayMillis, mode) {
                override fun run() {
                    runnable?.run()
                }
            })
        }
    }

    // mode 0: caller thread, 1: main thread, 2: background executor, 3: one-shot scheduled thread
    fun dispatch(delayMillis: Long) {
        when (mode) {
            0 -> run()

            // The task runs inline only when the caller is already on the main looper and the
            // delay is zero. Any delay, or a call from another thread, goes through TaskExecutor.
            1 -> if (Looper.getMainLooper() == Looper.myLooper() && delayMillis == 0L) {
                run()
            } else {
                TaskExecutor.postToMainDelayed(this, delayMillis)
            }

            2 -> TaskExecutor.runInBackgroundDelayed(this, delayMillis)

            3 -> {
                // Each call creates its own one-thread pool. Calling shutdown still lets the
                // scheduled task run, and the thread ends after it. A mode outside 0..3 runs
                // nothing.
                val executor = Executors.newScheduledThreadPool(1)
                executor.schedule(this, delayMillis, TimeUnit.MILLISECONDS)
                executor.shutdown()
            }
        }
    }
}
