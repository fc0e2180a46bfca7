/*
 * start wraps run in an FNAsyncTask: onExecute calls run, and postExecute casts its result and
 * hands it to the listener. run applies the request's transactionType to each of the request's
 * content URIs through the application's ContentResolver. It records success or the deserialized
 * value on a single HWQueryResponse. The shorter overload never shows the busy indicator.
 */
package com.calvolia.foundation.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.executor.FNAsyncTask;

/**
 * Runs a HWQueryRequest against the app's content provider in the background and hands the
 * outcome to the listener on the main thread. A query reads the "value" column of the first row
 * as the given class.
 */
public class HWAsynQueryTask {

    public interface HWQueryResponseListener {
        void onQueryResponse(HWQueryResponse response);
    }

    public static void start(HWQueryRequest request, Class<?> resultClass, HWQueryResponseListener listener) {
        start(request, resultClass, false, listener);
    }

    public static void start(HWQueryRequest request, Class<?> resultClass, boolean showBusy, HWQueryResponseListener listener) {
        FNAsyncTask.start(new FNAsyncTask.IAsyncTaskCallback() {
            @Override
            public Object onExecute(Object[] params) {
                // The query runs here, off the main thread; the listener is called from
                // postExecute.
                return run(request, resultClass);
            }

            @Override
            public void postExecute(Object result) {
                // The listener gets the response whether or not the operation succeeded.
                listener.onQueryResponse((HWQueryResponse) result);
            }
        }, showBusy);
    }

    private static HWQueryResponse run(HWQueryRequest request, Class<?> resultClass) {
        ContentResolver resolver = FNApplicationHelper.application().getContentResolver();
        HWQueryResponse response = new HWQueryResponse();
        // Every URI gets the same operation on the same response. For insert, update and delete,
        // success is overwritten per URI, so with several URIs it reports the last one. With no
        // URIs nothing runs.
        for (Uri uri : request.contentUris) {
            switch (request.transactionType) {
                case DB_QUERY:
                    // The cursor is closed by try-with-resources. Only the first row is read, and
                    // getColumnIndexOrThrow throws when the result has no "value" column. An empty
                    // result leaves success untouched.
                    try (Cursor cursor = resolver.query(uri, null, request.selection, request.selectionArgs, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            response.deserializeObject(resultClass, cursor.getString(cursor.getColumnIndexOrThrow("value")));
                            response.success = true;
                        }
                    }
                    break;
                case DB_INSERT:
                    // An insert counts as done when the provider returns a Uri, not null.
                    response.success = resolver.insert(uri, request.values) != null;
                    break;
                case DB_UPDATE:
                    // Update and delete count as done when at least one row changed.
                    response.success = resolver.update(uri, request.values, request.selection, request.selectionArgs) > 0;
                    break;
                case DB_DELETE:
                    response.success = resolver.delete(uri, request.selection, request.selectionArgs) > 0;
                    break;
            }
        }
        return response;
    }
}
