package com.android.foundation.httpworker;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request as the HTTP worker sees it.
 */
public interface IHTTPReq {

    String actionId();

    int urlCount();

    FNHttpUrl urlForIndex(int index);

    String requestMethod();

    String postContent();

    Map<String, String> requestHeaders();

    String contentType();

    String resultType();

    boolean isVerifyHostName();

    Type resultEntityType();

    String resultKey();

    boolean doResponseProcessing();

    boolean checkInternet();

    boolean showError();

    boolean showInfo();

    boolean showInternetError();

    boolean allowResetDevice();

    /**
     * Whether an answer with this error code is reported to the error log.
     */
    boolean canLogException(String customErrorCode);

    void setViewEnabled(boolean enabled);
}
