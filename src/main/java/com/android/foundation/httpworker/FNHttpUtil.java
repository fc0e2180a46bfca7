/*
 * Builds POST requests that carry the application's session headers and selected object. It hands
 * them to the shared executor as FNHttpRunnable tasks: foreground requests at HIGH priority and
 * background ones at LOW, so queued foreground work runs first.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.executor.ExecutorPriority;
import com.android.foundation.executor.FNExecutorProvider;
import com.android.foundation.executor.FNHttpRunnable;

import java.util.List;
import java.util.Map;

public class FNHttpUtil {

    /**
     * A request for the action to the given addresses, carrying the session and the user's
     * current selection.
     */
    @SuppressWarnings("unchecked")
    public static FNHttpRequest initPostRequest(Object actionId, FNView view, Object urls) {
        // urls must be a List of FNHttpUrl or null; FNHttpRequest turns null into an empty list.
        FNHttpRequest request = new FNHttpRequest(String.valueOf(actionId), view, (List<FNHttpUrl>) urls);
        FNApplication application = FNApplicationHelper.application();
        for (Map.Entry<String, String> header : application.sessionHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // Selection fields fill the selected object hash only where no key is set yet, so
        // addToSelectedObjectHash calls made after this override them.
        request.setSelectedObject(application.selectedObjectForRequest());
        return request;
    }

    public static void doRequest(IHttpCallback callback, FNHttpRequest request) {
        doRequest(callback, request, true);
    }

    public static void doRequest(IHttpCallback callback, FNHttpRequest request, boolean showBusy) {
        FNExecutorProvider.instance().executeAsyncTask(new FNHttpRunnable(ExecutorPriority.HIGH, 1, request, callback, showBusy));
    }

    /**
     * Runs without a busy indicator, error dialogs or a second login.
     */
    public static void doBackgroundRequest(IHttpCallback callback, FNHttpRequest request) {
        FNHttpRunnable runnable = new FNHttpRunnable(ExecutorPriority.LOW, 1, request, callback, false);
        // The flag is set before submission, so it is in place before any pool thread runs the
        // task.
        runnable.isBackgroundWorker = true;
        FNExecutorProvider.instance().executeAsyncTask(runnable);
    }
}
