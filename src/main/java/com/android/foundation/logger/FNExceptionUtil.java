package com.android.foundation.logger;

import android.util.Log;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;

/**
 * Logs failed requests and keeps them, so they can be sent to the server at the next start.
 */
public class FNExceptionUtil {

    private static final String TAG = "FNException";

    public static void logHttpException(Throwable exception, IHTTPReq request, FNHttpResponse response) {
        String action = request != null ? request.actionId() : null;
        Log.e(TAG, "Request " + action + " failed", exception);
        FNApplicationHelper.application().persistException(action, exception);
    }
}
