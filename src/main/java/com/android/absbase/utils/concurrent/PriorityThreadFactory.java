/*
 * Creates pool threads named prefix-0, prefix-1 and so on from an atomic counter, each lowering
 * itself to Android's background priority when it starts.
 */
package com.android.absbase.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final int priority;

    public PriorityThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadCounter.getAndIncrement()) {
            @Override
            public final void run() {
                // Set inside the new thread because Process.setThreadPriority changes the calling
                // thread; called in newThread it would change the caller.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
