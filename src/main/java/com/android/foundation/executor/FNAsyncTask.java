/*
 * Runs a callback's onExecute on the background executor and posts its preExecute and postExecute
 * hooks to the main thread. Every task is queued at MEDIUM priority with sequence 1. The value
 * onExecute returns is kept in mResult and handed to postExecute. Without a callback, the task
 * does nothing beyond the optional loader.
 */
package com.android.foundation.executor;

public class FNAsyncTask extends FNBgRunnable {

    private final IAsyncTaskCallback mCallback;
    private final Object[]        mParams;
    private Object             mResult;

    private FNAsyncTask(ExecutorPriority priority, IAsyncTaskCallback callback, boolean showLoader, Object[] params) {
        super(priority, 1, showLoader);
        mCallback = callback;
        mParams = params;
    }

    @Override
    protected void preExecute() {
        super.preExecute();
        if (mCallback != null) {
            // The hook is posted rather than called directly. It may therefore run on the main
            // thread after onExecute has already started on the worker.
            FNExecutorProvider.instance().executeMainThreadTask(() -> mCallback.preExecute());
        }
    }

    @Override
    protected void execute() {
        if (mCallback != null) {
            mResult = mCallback.onExecute(mParams);
        }
    }

    @Override
    protected void postExecute() {
        super.postExecute();
        if (mCallback != null) {
            // FNBgRunnable calls postExecute from a finally block, so this fires even when
            // onExecute throws, and mResult is then null.
            FNExecutorProvider.instance().executeMainThreadTask(() -> mCallback.postExecute(mResult));
        }
    }

    @Override
    protected void onBusy(boolean show) {

    }

    public static void startBgTask(IAsyncTaskCallback callback) {
        FNAsyncTask.start(null, callback, false);
    }

    public static void start(IAsyncTaskCallback callback, boolean showLoader) {
        FNAsyncTask.start(null, callback, showLoader);
    }

    public static void start(Object[] params, IAsyncTaskCallback callback, boolean showLoader) {
        FNAsyncTask task = new FNAsyncTask(ExecutorPriority.MEDIUM, callback, showLoader, params);
        FNExecutorProvider.instance().executeAsyncTask(task);
    }

    public interface IAsyncTaskCallback {
        default void preExecute() {
        }

        Object onExecute(Object[] params);

        default void postExecute(Object result) {
        }
    }
}
