/*
 * Runs FNBgRunnable work on one shared thread pool whose queue orders waiting tasks by priority,
 * then by submission order. It also hands Runnables to the main thread. executeAsyncTask wraps
 * each task in a Queued entry stamped from a shared counter, and the priority queue compares these
 * entries to pick the next task.
 */
package com.android.foundation.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs work on a pool of background threads, higher priority first and in order within a
 * priority, and hands results to the main thread.
 */
public class FNExecutorProvider {

    private static final FNExecutorProvider instance = new FNExecutorProvider();

    private final AtomicLong order = new AtomicLong();
    private final ThreadPoolExecutor executor;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private FNExecutorProvider() {
        // The pool has at least two threads, or one per processor. Because core and maximum sizes
        // are equal and the queue is unbounded, it never grows beyond this.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
        // Idle threads end after 30 seconds. While fewer threads than the core size are running, a
        // new task starts a thread directly instead of waiting in the ordered queue.
        executor.allowCoreThreadTimeOut(true);
    }

    public static FNExecutorProvider instance() {
        return instance;
    }

    public void executeAsyncTask(FNBgRunnable task) {
        executor.execute(new Queued(task, order.incrementAndGet()));
    }

    public void executeMainThreadTask(Runnable task) {
        // On the main thread the task runs at once, before this method returns; on any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainThread.post(task);
        }
    }

    private static final class Queued implements Runnable, Comparable<Queued> {
        private final FNBgRunnable task;
        private final long order;

        Queued(FNBgRunnable task, long order) {
            this.task = task;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(Queued other) {
            // The operands are swapped so that HIGH sorts before LOW. Ties fall back to the
            // counter, so a HIGH task numbered 5 runs before a LOW task numbered 3, and between
            // two HIGH tasks the lower number runs first.
            int byPriority = other.task.getPriority().compareTo(task.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
