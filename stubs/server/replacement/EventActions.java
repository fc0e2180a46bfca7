// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Events (a site's or the organisation's, one-off or recurring), their categories, and the notes
 * of each day, kept in one day record per site and date. The app spreads recurring events over
 * the days itself.
 */
final class EventActions {

    private EventActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("RIBRedBookBean_getAllEvents", request -> {
            String start = request.string("startDate");
            String end = request.string("endDate");
            JsonArray days = new JsonArray();
            for (LocalDate date = LocalDate.parse(start); !date.isAfter(LocalDate.parse(end)); date = date.plusDays(1)) {
                days.add(day(state, request.sitePk(), date.toString()));
            }
            JsonArray oneTime = new JsonArray();
            JsonArray recurring = new JsonArray();
            for (JsonObject event : state.find("events", event -> visible(event, "eventType", request))) {
                boolean isRecurring = State.flag(event, "isRecurring");
                String last = State.text(event, isRecurring ? "enddate" : "startDate");
                if (State.text(event, "startDate").compareTo(end) <= 0 && last.compareTo(start) >= 0) {
                    (isRecurring ? recurring : oneTime).add(event);
                }
            }
            JsonObject result = new JsonObject();
            result.add("dayArray", days);
            result.addProperty("busiDate", start);
            result.add("oneTimeEvents", oneTime);
            result.add("recurringEvents", recurring);
            result.add("eoAltaEventCategorieArray", state.list("eventCategories"));
            return Reply.ok(result);
        });
        server.on("RIBRedBookBean_createEvent", request -> {
            boolean isCorp = request.flag("isCorp");
            JsonObject event = new JsonObject();
            event.addProperty("eventType", isCorp ? "Corporate" : "Site");
            event.addProperty("customer", request.session().customerPk);
            if (!isCorp) {
                event.addProperty("site", request.number("eoSiteMain"));
            }
            write(state, event, request);
            return Reply.ok(state.add("events", event), "The event was added.");
        });
        Server.Action update = request -> Reply.ok(write(state, find(state, "events", request), request));
        server.on("EOSiteEvent_updateObject", update);
        server.on("EOCustConceptEvent_updateObject", update);
        Server.Action delete = request -> {
            state.remove("events", State.pk(find(state, "events", request)));
            return Reply.ok(null);
        };
        server.on("EOSiteEvent_deleteObject", delete);
        server.on("EOCustConceptEvent_deleteObject", delete);
        server.on("EOSiteDayNotes_updateNotes", request -> {
            JsonObject day = find(state, "days", request);
            JsonArray notes = new JsonArray();
            for (JsonElement element : request.object.getAsJsonArray("dayNotesArray")) {
                JsonObject note = element.getAsJsonObject().deepCopy();
                JsonObject user = state.byPk("users", State.number(note, "custUserPK"));
                note.addProperty("user", user == null ? null : State.text(user, "firstName") + " " + State.text(user, "lastName"));
                notes.add(note);
            }
            day.add("dayNotesArray", notes);
            return Reply.ok(day);
        });
    }

    /**
     * The site's record of the date, made when first asked for.
     */
    private static JsonObject day(State state, long site, String date) {
        JsonObject day = state.first("days", record -> State.number(record, "site") == site && date.equals(State.text(record, "busiDate")));
        if (day == null) {
            day = new JsonObject();
            day.addProperty("site", site);
            day.addProperty("busiDate", date);
            day.add("dayNotesArray", new JsonArray());
            state.add("days", day);
        }
        return day;
    }

    private static JsonObject write(State state, JsonObject event, Request request) {
        copy(request.object, event, "eventName", "isRecurring", "startDate", "enddate", "frequency", "color");
        event.add("eoAltaEventCategory", state.byPk("eventCategories", request.number("eoAltaEventCategory")));
        return event;
    }

    /**
     * Whether the session sees the record: the organisation's (its type is "Corporate") or the
     * selected site's.
     */
    static boolean visible(JsonObject record, String typeKey, Request request) {
        return "Corporate".equals(State.text(record, typeKey))
                ? State.number(record, "customer") == request.session().customerPk
                : State.number(record, "site") == request.sitePk();
    }

    /**
     * The record the request's headerID names.
     */
    static JsonObject find(State state, String list, Request request) throws ReplyException {
        JsonObject record = state.byPk(list, request.number("headerID"));
        if (record == null) {
            throw new ReplyException("This record no longer exists.");
        }
        return record;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }
}
