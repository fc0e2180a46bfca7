/*
 * Posts its one FNRunnable to the main thread after a delay, and on cancel withdraws any posts of
 * it that have not yet run.
 */
package com.android.foundation.bg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs an FNRunnable on the main thread after a delay.
 */
public class FNScheduler {

    private final FNRunnable runnable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FNScheduler(FNRunnable runnable) {
        this.runnable = runnable;
    }

    public void singleRun(int delay, TimeUnit unit) {
        // A second call before the first run fires queues another run; it does not replace the
        // first.
        handler.postDelayed(runnable, unit.toMillis(delay));
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
    }
}
