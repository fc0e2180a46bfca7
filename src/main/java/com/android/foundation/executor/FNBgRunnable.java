/*
 * Base for the executor's background jobs, carrying a priority, a sequence number and an optional
 * progress bar. Showing and hiding the bar are posted to the main thread. There, onBusy gives
 * subclasses a hook just before the bar appears or goes away.
 */
package com.android.foundation.executor;

import com.android.foundation.ui.component.FNProgressBar;

/**
 * Base worker. run is final, so every subclass gets the order pre, execute, post; post runs
 * even when execute throws.
 */
public abstract class FNBgRunnable implements Runnable {

    private final ExecutorPriority mPriority;
    private final int              mSequence;
    private final boolean          mBusy;

    /**
     * Created only when showBusy is true. Both busy methods return early on mBusy false, so it is
     * never used while null.
     */
    private FNProgressBar progressBar;

    public FNBgRunnable(ExecutorPriority priority, int sequence, boolean showBusy) {
        mPriority = priority;
        mSequence = sequence;
        mBusy = showBusy;
        if (mBusy) {
            progressBar = new FNProgressBar();
        }
    }

    @Override
    public final void run() {
        preExecute();
        try {
            execute();
        } finally {
            postExecute();
        }
    }

    /**
     * Overrides of preExecute or postExecute must call super, or the progress bar will not be
     * shown or hidden.
     */
    protected void preExecute() {
        startBusyIndicator();
    }

    protected void postExecute() {
        stopBusyIndicator();
    }

    protected void startBusyIndicator() {
        if (mBusy == false) {
            return;
        }
        FNExecutorProvider.instance().executeMainThreadTask(() -> {
            // Exceptions from onBusy or the bar are printed and swallowed, so they do not escape
            // the posted main-thread task.
            try {
                onBusy(true);
                progressBar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    protected void stopBusyIndicator() {
        if (mBusy == false) {
            return;
        }
        FNExecutorProvider.instance().executeMainThreadTask(() -> {
            try {
                onBusy(false);
                progressBar.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    protected abstract void execute();

    protected abstract void onBusy(boolean show);

    public int getSequence() {
        return mSequence;
    }

    public ExecutorPriority getPriority() {
        return mPriority;
    }
}
