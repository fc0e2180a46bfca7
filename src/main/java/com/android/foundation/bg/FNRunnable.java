package com.android.foundation.bg;

/**
 * Work that an FNScheduler runs on the main thread.
 */
public abstract class FNRunnable implements Runnable {

    public FNRunnable() {
    }

    protected abstract void execute();

    @Override
    public final void run() {
        execute();
    }
}
