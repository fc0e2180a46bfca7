package com.android.foundation.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The message shown after a request succeeds, by action id: a string resource, a text, or 0 for
 * none. Actions not listed show what the server says.
 */
public class FNResponseUtil {

    private final Map<String, Object> ajaxMsgMap = new HashMap<>();

    public FNResponseUtil() {
        loadAjaxMsgMap();
    }

    /**
     * Lists the messages of the framework's own actions; subclasses add theirs.
     */
    protected void loadAjaxMsgMap() {
    }

    public void addToMap(String actionId, int messageResId) {
        ajaxMsgMap.put(actionId, messageResId);
    }

    public void addToMap(String actionId, String message) {
        ajaxMsgMap.put(actionId, message);
    }

    public boolean hasMessage(String actionId) {
        return ajaxMsgMap.containsKey(actionId);
    }

    /**
     * The listed message of the action: "" for 0, null when the action is not listed.
     */
    public String messageFor(String actionId) {
        Object message = ajaxMsgMap.get(actionId);
        if (message instanceof Integer) {
            return (Integer) message == 0 ? "" : FNStringUtil.getStringForID((Integer) message);
        }
        return (String) message;
    }

    /**
     * Whether a failed action shows the server's message.
     */
    public boolean showMessageOnError(String actionId) {
        return true;
    }
}
