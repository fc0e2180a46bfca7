package com.android.foundation;

import com.android.foundation.bean.BNELookup;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.executor.FNAsyncTask;
import com.android.foundation.helper.IAppUrlLoadTaskCallback;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads, in the background, the environments the app may work in (from the configuration server)
 * or the lookups of the set-up wizard, and hands them to the callback on the main thread.
 */
public class FNAppConfigLoadTask<T> {

    @SuppressWarnings("rawtypes")
    private final IAppUrlLoadTaskCallback callback;
    private final boolean showBusy;

    /**
     * For a callback that takes the list of environments.
     */
    public FNAppConfigLoadTask(IAppUrlLoadTaskCallback<ArrayList<T>> callback) {
        this.callback = callback;
        this.showBusy = false;
    }

    public FNAppConfigLoadTask(IAppUrlLoadTaskCallback<T> callback, boolean showBusy) {
        this.callback = callback;
        this.showBusy = showBusy;
    }

    /**
     * The last flag is whether an error is shown; failures here only end in a null result.
     */
    public FNAppConfigLoadTask(IAppUrlLoadTaskCallback<T> callback, boolean showBusy, boolean showError) {
        this(callback, showBusy);
    }

    public void loadAppUrlConfig() {
        load("appConfig", new TypeToken<ArrayList<AppConfigObj>>() {
        }.getType());
    }

    public void loadAppLookup() {
        load("appLookup", BNELookup.class);
    }

    @SuppressWarnings("unchecked")
    private void load(String path, Type resultType) {
        FNAsyncTask.start(new FNAsyncTask.IAsyncTaskCallback() {
            @Override
            public Object onExecute(Object[] params) {
                FNHttpResponse response = new FNHttpClient(new FNHttpUrl(FNApplicationHelper.application().configServerUrl(), "rest/" + path),
                        "{}", FNApplicationHelper.application().sessionHeaders(), "application/json", "json", true).doRequest("POST");
                if (response.isError()) {
                    return null;
                }
                response.deserializeResult(resultType, "result");
                return response.resultObject();
            }

            @Override
            public void postExecute(Object result) {
                callback.onAppUrlLoadTaskComplete(result);
            }
        }, showBusy);
    }
}
