/*
 * Collects what one POST action needs: the addresses to try, headers, and three ordered maps.
 * postContent serializes these maps with Gson under fixed keys next to actionID, pageID and
 * viewID. The getters implement IHTTPReq for the request runner. Most are fixed (POST, JSON,
 * host-name check on), while the result type, result key and show flags have setters. The FNView
 * lets the runner disable and re-enable the control that started the request.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNGson;
import com.android.foundation.entity.FNView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the server, posted as JSON: the action, the page it comes from, and the
 * queryParamHash, objectHash and selectedObjectHash maps (plus any other map added whole).
 */
public class FNHttpRequest implements IHTTPReq {

    private final String actionId;
    private final FNView view;
    private final List<FNHttpUrl> urls;
    private final Map<String, Object> queryParamHash = new LinkedHashMap<>();
    private final Map<String, Object> objectHash = new LinkedHashMap<>();
    private final Map<String, Object> selectedObjectHash = new LinkedHashMap<>();
    /**
     * Holds the extra top-level maps from addRequest, which are merged into the body after the
     * fixed keys.
     */
    private final Map<String, Object> requests = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Type resultEntityType;
    /**
     * The default key the result is read from; FNHttpResponse.deserializeResult treats "~" in it
     * as a path into nested objects.
     */
    private String resultKey = "result";
    private boolean showError = true;
    private boolean showInfo = true;
    private boolean showInternetError = true;

    public FNHttpRequest(String actionId, FNView view, List<FNHttpUrl> urls) {
        this.actionId = actionId;
        this.view = view;
        // A null list becomes an empty one, so urlCount is 0 instead of failing.
        this.urls = urls != null ? urls : new ArrayList<>();
    }

    public void addToQueryParamHash(String key, Object value) {
        queryParamHash.put(key, value);
    }

    public void addToObjectHash(String key, Object value) {
        objectHash.put(key, value);
    }

    public void addToSelectedObjectHash(String key, Object value) {
        selectedObjectHash.put(key, value);
    }

    /**
     * Sends a whole map under the key; a map under "objectHash" joins the object hash.
     */
    public void addRequest(String key, Map<String, Object> map) {
        // putAll overwrites keys already in the object hash with the map's values, and a later
        // addToObjectHash call overwrites them in turn.
        if ("objectHash".equals(key)) {
            objectHash.putAll(map);
        } else {
            requests.put(key, map);
        }
    }

    public void addHeader(String key, Object value) {
        // Values are turned into text with String.valueOf; a null stays null, and FNHttpClient
        // then leaves that header out.
        headers.put(key, value == null ? null : String.valueOf(value));
    }

    /**
     * Starts the selected object hash from the user's current selection; values added later win.
     */
    public void setSelectedObject(Object selectedObject) {
        if (selectedObject == null) {
            return;
        }
        // The object goes through Gson to a JSON tree, so only its serialized fields land in the
        // hash, as JsonElement values. getAsJsonObject throws if the object serializes to
        // something else, such as a string.
        JsonObject current = FNGson.store().gson().toJsonTree(selectedObject).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : current.entrySet()) {
            // Keys put before this call are also kept. For example, a put of "id" followed by
            // setSelectedObject on an object whose id is 7 still sends the first id.
            if (!selectedObjectHash.containsKey(entry.getKey())) {
                selectedObjectHash.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setResultEntityType(Type resultEntityType) {
        this.resultEntityType = resultEntityType;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public void setShowInternetError(boolean showInternetError) {
        this.showInternetError = showInternetError;
    }

    @Override
    public String actionId() {
        return actionId;
    }

    @Override
    public int urlCount() {
        return urls.size();
    }

    @Override
    public FNHttpUrl urlForIndex(int index) {
        return urls.get(index);
    }

    @Override
    public String requestMethod() {
        return "POST";
    }

    @Override
    public String postContent() {
        // The body is built fresh on each call, so maps changed after one send affect only later
        // calls.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("actionID", actionId);
        if (view != null) {
            content.put("pageID", view.pageID);
            content.put("viewID", view.viewID);
        }
        content.put("queryParamHash", queryParamHash);
        content.put("objectHash", objectHash);
        content.put("selectedObjectHash", selectedObjectHash);
        // Merged after the fixed keys, so an addRequest key such as "actionID" or "queryParamHash"
        // replaces that entry's value, while LinkedHashMap keeps the entry's original position.
        content.putAll(requests);
        return FNGson.store().toJson(content);
    }

    @Override
    public Map<String, String> requestHeaders() {
        return headers;
    }

    @Override
    public String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public String resultType() {
        return "json";
    }

    @Override
    public boolean isVerifyHostName() {
        return true;
    }

    @Override
    public Type resultEntityType() {
        return resultEntityType;
    }

    @Override
    public String resultKey() {
        return resultKey;
    }

    @Override
    public boolean doResponseProcessing() {
        return true;
    }

    @Override
    public boolean checkInternet() {
        return true;
    }

    @Override
    public boolean showError() {
        return showError;
    }

    @Override
    public boolean showInfo() {
        return showInfo;
    }

    @Override
    public boolean showInternetError() {
        return showInternetError;
    }

    @Override
    public boolean allowResetDevice() {
        return true;
    }

    @Override
    public boolean canLogException(String customErrorCode) {
        return false;
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // A request without an FNView has no control to toggle.
        if (view != null) {
            view.setViewEnabled(enabled);
        }
    }
}
