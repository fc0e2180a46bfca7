package com.android.foundation.httpworker;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Told how a request ended. Only success must be handled; the rest default to nothing.
 */
public interface IHttpCallback {

    void onHttpSuccess(IHTTPReq request, FNHttpResponse response);

    default void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
    }

    default void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
    }

    default void onHttpCancelled(IHTTPReq request) {
    }

    /**
     * The fragment that asked, if any: its answer is dropped once it has left the screen.
     */
    default WeakReference<Fragment> currentFragmentRef() {
        return null;
    }
}
