// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen's actions: the dashboard, the check before switching site, the server's clock
 * and an employee's PIN login on a shared device.
 */
final class MainActions {

    private MainActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("RIBRedBookBean_sbkDashBoardData", request -> Reply.ok(dashboard(state, request)));
        server.on("EOSiteMain_checkValidityForApp", request -> {
            JsonObject site = state.byPk("sites", request.number("headerID"));
            if (site == null) {
                throw new ReplyException("Unknown site.");
            }
            JsonObject validity = new JsonObject();
            validity.addProperty("wIndex", State.number(site, "wIndex"));
            validity.addProperty("activeEmpCount", state.find("users", user -> member(user, State.pk(site)) != null).size());
            return Reply.ok(validity);
        });
        server.on("RIBClockBean_serverTime", request -> {
            JsonObject time = new JsonObject();
            time.addProperty("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            return Reply.ok(time);
        });
        server.onOpen("EOCustomer_loginViaEmpPin", request -> {
            long sitePk = request.sitePk();
            String pin = request.string("pin");
            JsonObject user = state.first("users", u -> {
                JsonObject membership = member(u, sitePk);
                return membership != null && pin != null && pin.equals(State.text(membership, "pin"));
            });
            if (user == null) {
                throw new ReplyException("The PIN is not valid for this site.");
            }
            State.Session session = state.openSession(user);
            session.customerPk = request.number("scPK");
            session.sitePk = sitePk;
            return Reply.ok(LoginActions.currentUser(state, session));
        });
    }

    /**
     * The user's membership that includes the site, if any.
     */
    static JsonObject member(JsonObject user, long sitePk) {
        for (JsonElement element : user.getAsJsonArray("memberships")) {
            for (JsonElement site : element.getAsJsonObject().getAsJsonArray("sites")) {
                if (site.getAsLong() == sitePk) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The events of the site and its organisation from today on, the contact count and the
     * unread messages.
     */
    private static JsonObject dashboard(State state, Request request) {
        long sitePk = request.sitePk();
        long customerPk = request.session().customerPk;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        JsonArray oneTime = new JsonArray();
        JsonArray recurring = new JsonArray();
        for (JsonObject event : state.find("events", e -> State.number(e, "site") == sitePk
                || "Corporate".equals(State.text(e, "eventType")) && State.number(e, "customer") == customerPk)) {
            if (State.flag(event, "isRecurring")) {
                recurring.add(event);
            } else if (State.text(event, "startDate").compareTo(today) >= 0) {
                oneTime.add(event);
            }
        }
        JsonObject dashboard = new JsonObject();
        dashboard.add("eventsArray", oneTime);
        dashboard.add("recurringEvents", recurring);
        dashboard.addProperty("numOfUnReadMsgs", State.number(request.session().user, "unreadMessages"));
        dashboard.addProperty("noOfContacts", state.find("contacts", c -> State.number(c, "site") == sitePk).size());
        return dashboard;
    }
}
