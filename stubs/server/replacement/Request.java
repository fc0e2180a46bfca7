// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One posted action: its maps, and the session named by its HWUniqueID header.
 */
public class Request {

    public final String actionId;
    public final JsonObject body;
    public final JsonObject query;
    public final JsonObject object;
    public final JsonObject selected;
    private final State.Session session;

    Request(String actionId, JsonObject body, String sessionId, State state) {
        this.actionId = actionId;
        this.body = body;
        this.query = map(body, "queryParamHash");
        this.object = map(body, "objectHash");
        this.selected = map(body, "selectedObjectHash");
        this.session = state.session(sessionId);
    }

    private static JsonObject map(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    public State.Session session() {
        return session;
    }

    /**
     * A value from the query, object or selected-object map, in that order; null when absent.
     */
    public JsonElement value(String key) {
        for (JsonObject map : new JsonObject[]{query, object, selected}) {
            JsonElement value = map.get(key);
            if (value != null && !value.isJsonNull()) {
                return value;
            }
        }
        return null;
    }

    public String string(String key) {
        JsonElement value = value(key);
        return value != null ? value.getAsString() : null;
    }

    public long number(String key) {
        JsonElement value = value(key);
        return value != null ? (long) value.getAsDouble() : 0;
    }

    public boolean flag(String key) {
        JsonElement value = value(key);
        return value != null && value.getAsBoolean();
    }

    /**
     * The site the request is about: its selected site, else the session's.
     */
    public long sitePk() {
        long site = (long) (selected.has("ssPK") && !selected.get("ssPK").isJsonNull() ? selected.get("ssPK").getAsDouble() : 0);
        return site > 0 ? site : session != null ? session.sitePk : 0;
    }
}
