// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An answer: responseMsg (isError, message), the result and any other top-level values.
 */
public class Reply {

    private final JsonObject json = new JsonObject();

    private Reply(boolean isError, String message) {
        JsonObject responseMsg = new JsonObject();
        responseMsg.addProperty("isError", isError);
        responseMsg.addProperty("message", message);
        json.add("responseMsg", responseMsg);
    }

    public static Reply ok(Object result) {
        return new Reply(false, null).put("result", result);
    }

    public static Reply ok(Object result, String message) {
        return new Reply(false, message).put("result", result);
    }

    public static Reply error(String message) {
        return new Reply(true, message);
    }

    public Reply put(String key, Object value) {
        json.add(key, value instanceof JsonElement ? (JsonElement) value : Server.GSON.toJsonTree(value));
        return this;
    }

    public JsonObject json() {
        return json;
    }
}
