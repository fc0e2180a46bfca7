// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * What the server holds: named lists of JSON records (seeded from the data file, changed by the
 * actions), the open sessions, and every request received, for tests to read back.
 */
public class State {

    /**
     * A logged-in user working in one organisation and site.
     */
    public static class Session {
        public final String id;
        public final JsonObject user;
        public long customerPk;
        public long sitePk;

        Session(String id, JsonObject user) {
            this.id = id;
            this.user = user;
        }
    }

    private final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private long nextPk = 10000;
    private Session opened;
    private String baseUrl;

    State(JsonObject data) {
        this.data = data;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * The records of a list, created empty when the data file has none.
     */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public synchronized JsonObject object(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    public synchronized List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : list(name)) {
            if (test.test(element.getAsJsonObject())) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    public synchronized JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = find(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byPk(String name, long primaryKey) {
        return first(name, record -> pk(record) == primaryKey);
    }

    /**
     * Adds a record under a new primary key and returns it.
     */
    public synchronized JsonObject add(String name, JsonObject record) {
        record.addProperty("primaryKey", ++nextPk);
        list(name).add(record);
        return record;
    }

    public synchronized boolean remove(String name, long primaryKey) {
        JsonArray list = list(name);
        for (int i = 0; i < list.size(); i++) {
            if (pk(list.get(i).getAsJsonObject()) == primaryKey) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    public static long pk(JsonObject record) {
        return number(record, "primaryKey");
    }

    public static long number(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? 0 : (long) value.getAsDouble();
    }

    public static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static boolean flag(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /**
     * Opens a session; the answer to the request that opened it sets the session cookie.
     */
    public synchronized Session openSession(JsonObject user) {
        Session session = new Session(UUID.randomUUID().toString(), user);
        sessions.put(session.id, session);
        opened = session;
        return session;
    }

    synchronized Session takeOpened() {
        Session session = opened;
        opened = null;
        return session;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    /**
     * Ends every session, as when they expire.
     */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized void log(Request request) {
        requests.add(request);
    }

    /**
     * The requests received for an action, oldest first.
     */
    public synchronized List<Request> requests(String actionId) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.actionId.equals(actionId)) {
                found.add(request);
            }
        }
        return found;
    }
}
