/*
 * Runs Task objects on a thread pool and posts Runnables to the main thread. submit wraps each
 * task in a PriorityJob, which the pool's priority queue orders by priority, then by submission
 * sequence. Inside a worker, a job takes one of its executor's two primary permits before
 * computing and returns it afterwards, so at most two tasks per executor compute at once while
 * other started jobs block their threads.
 */
package com.android.absbase.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.android.absbase.helper.log.LogHelper;
import com.android.absbase.utils.DebugChecker;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unused")
public final class TaskExecutor {
    private static final class SingletonHolder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public static final Marker NO_OP_MARKER = new NoOpMarker();
    /**
     * Static, so sequence numbers rise across every TaskExecutor instance, not per pool.
     */
    final static AtomicLong idSequence = new AtomicLong(0);
    /**
     * Bound to the main looper, so posted runnables run on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each executor owns its permit pools, each starting at two; JobTask reaches them through
     * laneFor.
     */
    Permits primaryPermits = new Permits();
    Permits secondaryPermits = new Permits();
    private final Executor executor;

    public TaskExecutor() {
        this("thread-pool");
    }

    /**
     * Four core and eight maximum threads with a 10 s keep-alive; the PriorityBlockingQueue is
     * unbounded, so once four threads are busy new jobs queue instead of starting extra threads,
     * and it needs Comparable entries, which PriorityJob provides.
     */
    private TaskExecutor(String threadName) {
        executor = new ThreadPoolExecutor(4, 8,
                10L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new PriorityThreadFactory(threadName));
    }

    /**
     * SingletonHolder is initialised on first call, giving a lazily built instance under
     * class-loading rules; the public constructor still allows separate pools.
     */
    public static TaskExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void runInBackground(final Runnable runnable) {
        SingletonHolder.INSTANCE.submit(new Task<Object>() {
            @Override
            public Object compute() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * The delay is timed by the main handler, and only when it expires is the runnable handed to
     * the shared pool.
     */
    public static void runInBackgroundDelayed(final Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runInBackground(runnable);
            }
        }, delayMillis);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public <T> ResultFuture<T> submit(Task<T> task) {
        PriorityJob job = new PriorityJob(task);
        executor.execute(job);
        return job;
    }

    private class JobTask<T> implements ResultFuture<T>, Marker, Runnable {
        private final String tag = JobTask.class.getName();
        private boolean finished;
        private T result;
        private volatile boolean cancelled;
        private Job<T> callback;
        private Task<T> job;
        private int currentLane;
        private Permits heldPermits;

        public JobTask(Task<T> job) {
            this.job = job;
            this.callback = null;
        }

        @Override
        public void run() {
            // lane 1 uses the primary permits
            if (switchLane(1)) {
                try {
                    job.compute();
                } catch (Throwable throwable) {
                    // In debuggable builds the throwable propagates out of the worker; otherwise
                    // it is logged and the job carries on to its cleanup.
                    if (DebugChecker.isDebuggable()) {
                        throw throwable;
                    } else {
                        LogHelper.warnWithThrowable(tag, "Exception in running a job", throwable);
                    }
                }
            }
            // Under the task's monitor, switchLane(0) returns the lane-1 permit if one was taken
            // and takes none, then finished is set and threads waiting on this task are woken.
            synchronized (this) {
                switchLane(0);
                result = null;
                finished = true;
                notifyAll();
            }
        }

        /*
         * Gives back the permit of the current lane and takes a permit of the
         * new lane (0 means no lane), waiting until one is free.
         *
         * @param lane the new lane
         * @return false if the task was cancelled while waiting for a permit
         */
        private boolean switchLane(int lane) {
            Permits oldPermits = laneFor(currentLane);
            if (oldPermits != null) {
                synchronized (oldPermits) {
                    oldPermits.count += 1;
                    oldPermits.notifyAll();
                }
            }
            // Cleared before acquiring, so a cancelled acquisition leaves the task holding no lane
            // and a later switchLane(0) returns nothing.
            currentLane = 0;
            Permits lanePermits = laneFor(lane);
            if (lanePermits != null) {
                if (!acquirePermit(lanePermits)) {
                    return false;
                }
                currentLane = lane;
            }

            return true;
        }

        private Permits laneFor(int lane) {
            return (lane == 1) ? primaryPermits : (lane == 2) ? secondaryPermits : null;
        }

        private boolean acquirePermit(Permits permits) {
            // Each pass checks cancellation under the task's monitor, then tries for a permit:
            // with count 2, two jobs pass straight through and a third waits until a finishing job
            // adds one back and calls notifyAll.
            while (true) {
                synchronized (this) {
                    if (cancelled) {
                        heldPermits = null;
                        return false;
                    } else {
                        heldPermits = permits;
                    }
                }
                synchronized (permits) {
                    if (permits.count > 0) {
                        permits.count -= 1;
                        break;
                    } else {
                        try {
                            // An interrupt only ends this wait; the loop then re-checks
                            // cancellation and the count.
                            permits.wait();
                        } catch (InterruptedException ignore) {
                            // Ignore
                        }
                    }
                }
            }
            synchronized (this) {
                heldPermits = null;
                return true;
            }
        }
    }

    private static final class NoOpMarker implements Marker {
        private NoOpMarker() {
        }
    }

    private static final class Permits {
        public int count = 2;
    }

    private final class PriorityJob<T> extends JobTask<T> implements Comparable {
        private final int priority;
        private final boolean reversed;
        private final long sequence;

        public PriorityJob(Task<T> job) {
            super(job);
            // Every job gets the same priority, so queue order falls to sequence.
            priority = 2;
            reversed = false;

            sequence = idSequence.getAndIncrement();
        }

        @Override
        public int compareTo(Object o) {
            PriorityJob that = (PriorityJob) o;
            // a higher priority value sorts first
            if (this.priority != that.priority) {
                return this.priority > that.priority ? -1 : 1;
            }
            // Earlier submissions sort first: sequences 5 and 7 give -1, so job 5 runs before job
            // 7; reversed would flip this.
            int result = this.sequence == that.sequence ? 0
                    : (this.sequence < that.sequence ? -1 : 1);
            return reversed ? -result : result;
        }
    }

    public interface Marker {
    }

    public interface Task<T> {
        T compute();
    }
}
