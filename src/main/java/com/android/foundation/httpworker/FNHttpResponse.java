package com.android.foundation.httpworker;

import com.android.foundation.FNGson;
import com.android.foundation.R;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * A server's answer: a JSON object whose "responseMsg" tells whether it failed and why, and whose
 * other keys ("result", "data", ...) hold what was asked for.
 */
public class FNHttpResponse {

    /**
     * The server's verdict on a request.
     */
    public static class ResponseMsg {
        public boolean isError;
        public String message;

        public String getMessage() {
            return message;
        }
    }

    public ResponseMsg responseMsg = new ResponseMsg();
    public String customErrorCode;
    public String langID;
    public boolean doLogOut;
    public boolean doUnRegisterClient;
    public boolean isPageRefresh;

    private transient int httpStatusCode = HttpURLConnection.HTTP_OK;
    private transient JsonObject body = new JsonObject();
    private transient Object resultObject;
    private transient Exception exception;

    public FNHttpResponse() {
    }

    /**
     * Reads a body the server sent with the given status.
     */
    public static FNHttpResponse fromBody(int httpStatusCode, String body) {
        FNHttpResponse response = new FNHttpResponse();
        response.httpStatusCode = httpStatusCode;
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                response.body = json.getAsJsonObject();
                FNHttpResponse flags = FNGson.store().fromJson(FNHttpResponse.class, response.body);
                response.responseMsg = flags.responseMsg != null ? flags.responseMsg : new ResponseMsg();
                response.customErrorCode = flags.customErrorCode;
                response.langID = flags.langID;
                response.doLogOut = flags.doLogOut;
                response.doUnRegisterClient = flags.doUnRegisterClient;
                response.isPageRefresh = flags.isPageRefresh;
            }
        } catch (RuntimeException e) {
            response.evaluateError(httpStatusCode, FNResponseErrorCode.MOB001);
        }
        if (httpStatusCode != HttpURLConnection.HTTP_OK) {
            response.responseMsg.isError = true;
        }
        return response;
    }

    public FNHttpResponse evaluateError(int httpStatusCode, FNResponseErrorCode errorCode) {
        return evaluateError(FNStringUtil.getStringForID(R.string.networkErrorOccured), httpStatusCode, errorCode, null);
    }

    public FNHttpResponse evaluateError(String message, int httpStatusCode, FNResponseErrorCode errorCode, Exception exception) {
        this.httpStatusCode = httpStatusCode;
        this.customErrorCode = errorCode.name();
        this.exception = exception;
        responseMsg.isError = true;
        responseMsg.message = FNObjectUtil.isNonEmptyStr(message) ? message : FNStringUtil.getStringForID(R.string.networkErrorOccured);
        return this;
    }

    /**
     * Reads the value under resultKey (parts joined by "~" step into nested objects) as the given
     * type.
     */
    public void deserializeResult(Type resultType, String resultKey) {
        JsonElement value = body;
        for (String key : (resultKey == null ? "result" : resultKey).split("~")) {
            value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
        }
        resultObject = value == null || value.isJsonNull() || resultType == null ? null : FNGson.store().fromJson(resultType, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T resultObject() {
        return (T) resultObject;
    }

    /**
     * Another top-level value of the answer, read as the given type; null when absent.
     */
    public <T> T extraObjectForKey(Class<T> type, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : FNGson.store().fromJson(type, value);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public Exception getException(IHTTPReq request) {
        return exception != null ? exception : new Exception(request.actionId() + ": " + message());
    }

    public boolean isError() {
        return responseMsg.isError;
    }

    public String message() {
        return responseMsg.message;
    }

    /**
     * The text to show for this answer: the app's own success message for the action when it has
     * one, else the server's.
     */
    public String displayMessage(IHTTPReq request) {
        if (!isError() && FNResponseUtilFactory.util().hasMessage(request.actionId())) {
            return FNResponseUtilFactory.util().messageFor(request.actionId());
        }
        return message();
    }

    public boolean isNetworkUnavailable() {
        return FNResponseErrorCode.MOB000.name().equals(customErrorCode);
    }

    /**
     * The session behind the request has ended.
     */
    public boolean isSessionDropped() {
        return httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * The session has ended and a fresh login may repeat the request.
     */
    public boolean loginAgain() {
        return isSessionDropped();
    }

    public boolean isForbidden() {
        return httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    /**
     * The server asks the device to drop its data and log out.
     */
    public boolean resetDevice() {
        return doLogOut;
    }

    /**
     * This server could not answer, so the next address may be tried.
     */
    public boolean retry() {
        return httpStatusCode < 0 || httpStatusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }
}
