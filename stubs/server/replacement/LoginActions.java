// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Logging in and out, and the logged-in user's data for an organisation.
 */
final class LoginActions {

    private LoginActions() {
    }

    static void register(Server server) {
        State state = server.state;
        Server.Action login = request -> {
            JsonObject user;
            if (request.string("phoneNumber") != null) {
                AuthActions.checkOtp(state, request.string("phoneNumber"), request.string("otp"));
                user = AuthActions.user(state, request.string("phoneNumber"));
            } else {
                user = state.first("users", u -> u.get("emailID").getAsString().equalsIgnoreCase(request.string("emailID")));
                if (user == null || !State.text(user, "password").equals(request.string("passwordHash"))) {
                    throw new ReplyException("The e-mail or password is incorrect.");
                }
            }
            return Reply.ok(State.flag(user, "isIDPEnabled") ? AuthActions.idpAnswer(state, user, false) : loginResponse(state, user));
        };
        server.onOpen("AjaxBean_loginViaMob", login);
        server.onOpen("RIBLoginBean_authenticateUserMob", login);
        server.on("AjaxBean_customerData", request -> Reply.ok(appInstance(state, request.session(), request.number("scPK"))));
        server.on("RIBLoginBean_getDataForCustomer", request -> {
            State.Session session = request.session();
            JsonObject membership = membership(session.user, request.number("scPK"));
            if (membership == null) {
                throw new ReplyException("You do not belong to this organisation.", "FN501");
            }
            JsonObject customer = state.byPk("customers", request.number("scPK"));
            if (!State.flag(customer, "isAppSubscribed")) {
                if (!request.flag("subscribeApp")) {
                    return Reply.ok(null).put("customErrorCode", "FN500");
                }
                customer.addProperty("isAppSubscribed", true);
            }
            session.customerPk = request.number("scPK");
            session.sitePk = startSite(membership);
            JsonObject user = currentUser(state, session);
            JsonObject version = state.object("appVersion");
            String versionName = request.string("versionName");
            if (version.has("latest") && older(versionName, State.text(version, "latest"))) {
                JsonObject detail = new JsonObject();
                detail.addProperty("versionName", State.text(version, "latest"));
                detail.addProperty("isStopPrevVersion", older(versionName, State.text(version, "minimum")));
                user.add("eoAppVcDetail", detail);
            }
            return Reply.ok(user);
        });
        server.on("RIBLoginBean_logoutUserMob", request -> {
            state.endSession(request.session().id);
            return Reply.ok(null);
        });
    }

    /**
     * Whether the version ("4.4") comes before the other.
     */
    static boolean older(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /**
     * The site a login starts in: the home site, else the first.
     */
    static long startSite(JsonObject membership) {
        return membership.has("homeSite") ? State.number(membership, "homeSite")
                : membership.getAsJsonArray("sites").get(0).getAsLong();
    }

    static JsonObject membership(JsonObject user, long customerPk) {
        for (JsonElement element : user.getAsJsonArray("memberships")) {
            if (State.number(element.getAsJsonObject(), "customer") == customerPk) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The login answer: the user in each organisation, the session and the app server's address.
     */
    static JsonObject loginResponse(State state, JsonObject user) {
        State.Session session = state.openSession(user);
        JsonObject response = new JsonObject();
        JsonArray custUsers = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("memberships")) {
            JsonObject membership = element.getAsJsonObject();
            JsonObject customer = state.byPk("customers", State.number(membership, "customer"));
            JsonObject custUser = person(user);
            roles(custUser, State.text(membership, "role"));
            JsonObject eoCustomer = new JsonObject();
            eoCustomer.addProperty("primaryKey", State.pk(customer));
            eoCustomer.addProperty("orgName", State.text(customer, "orgName"));
            custUser.add("eoCustomer", eoCustomer);
            JsonObject altaUser = new JsonObject();
            altaUser.addProperty("primaryKey", State.pk(user));
            altaUser.addProperty("emailID", State.text(user, "emailID"));
            custUser.add("eoAltaUser", altaUser);
            custUsers.add(custUser);
        }
        response.add("custUserArray", custUsers);
        response.addProperty("HWUniqueID", session.id);
        response.addProperty("instanceUrl", state.baseUrl() + "app/");
        response.addProperty("routeUrl", State.text(user, "routeUrl"));
        response.add("selectedObjectHash", new JsonObject());
        return response;
    }

    /**
     * The app's instance for an organisation: the session and where the user starts.
     */
    static JsonObject appInstance(State state, State.Session session, long customerPk) {
        JsonObject membership = membership(session.user, customerPk);
        JsonObject instance = new JsonObject();
        instance.addProperty("HWUniqueID", session.id);
        instance.addProperty("redirectUrl", state.baseUrl() + "app/");
        instance.add("selectedObjectHash", selected(state, session.user, customerPk, membership != null ? startSite(membership) : 0));
        return instance;
    }

    static JsonObject selected(State state, JsonObject user, long customerPk, long sitePk) {
        JsonObject selected = new JsonObject();
        JsonObject site = state.byPk("sites", sitePk);
        selected.addProperty("scPK", customerPk);
        selected.addProperty("ssPK", sitePk);
        selected.addProperty("wIndex", site != null ? State.number(site, "wIndex") : State.number(state.byPk("customers", customerPk), "wIndex"));
        selected.addProperty("smobuPK", State.pk(user));
        selected.addProperty("sauPK", State.pk(user));
        selected.addProperty("scuPK", State.pk(user));
        selected.addProperty("sccPK", customerPk);
        return selected;
    }

    /**
     * The logged-in user as the app reads it, for the session's organisation and site.
     */
    static JsonObject currentUser(State state, State.Session session) {
        JsonObject user = session.user;
        JsonObject membership = membership(user, session.customerPk);
        JsonObject current = person(user);
        roles(current, State.text(membership, "role"));
        current.add("selectedObjectHash", selected(state, user, session.customerPk, session.sitePk));
        JsonArray sites = new JsonArray();
        for (JsonElement pk : membership.getAsJsonArray("sites")) {
            sites.add(site(state, state.byPk("sites", pk.getAsLong())));
        }
        current.add("sitesForCustApp", sites);
        current.addProperty("noOfSites", sites.size());
        if (membership.has("homeSite")) {
            current.addProperty("homeSitePk", State.number(membership, "homeSite"));
        }
        JsonObject customer = state.byPk("customers", session.customerPk);
        current.addProperty("orgName", State.text(customer, "orgName"));
        current.addProperty("showMultiJobCode", State.flag(customer, "showMultiJobCode"));
        current.addProperty("numOfUnReadMsgs", State.number(user, "unreadMessages"));
        current.addProperty("unreadMsg", State.number(user, "unreadMessages"));
        current.add("timeoutSeconds", state.object("userSettings").get("timeoutSeconds"));
        current.add("isChkHccapEmpPinLogin", state.object("userSettings").get("isChkHccapEmpPinLogin"));
        JsonObject format = new JsonObject();
        format.addProperty("code", "US");
        format.addProperty("dateFormat", "MM/dd/yyyy");
        format.addProperty("timeFormat", "hh:mm a");
        format.addProperty("phoneFormat", "XXX-XXX-XXXX");
        format.addProperty("nameFormat", "FLastName");
        current.add("defaultFormat", format);
        return current;
    }

    /**
     * A site as the app reads it, with this app set up in it.
     */
    static JsonObject site(State state, JsonObject record) {
        JsonObject site = record.deepCopy();
        site.remove("customer");
        site.addProperty("textDescription", State.text(record, "title"));
        JsonArray apps = new JsonArray();
        JsonObject app = state.object("siteApp").deepCopy();
        app.addProperty("isGetStartedCompleted", State.number(record, "wIndex") > 2);
        apps.add(app);
        site.add("eoSiteAppArray", apps);
        site.addProperty("isSelectedUserEmpExist", true);
        return site;
    }

    static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        for (String key : new String[]{"primaryKey", "emailID", "firstName", "lastName", "phoneNumber", "objUrl"}) {
            if (user.has(key)) {
                person.add(key, user.get(key));
            }
        }
        person.addProperty("title", State.text(user, "firstName") + " " + State.text(user, "lastName"));
        return person;
    }

    static void roles(JsonObject person, String role) {
        person.addProperty("isOwner", "owner".equals(role));
        person.addProperty("isAdmin", "admin".equals(role));
        person.addProperty("isManager", "manager".equals(role));
        person.addProperty("isSupervisor", "supervisor".equals(role));
        person.addProperty("isCrew", "crew".equals(role));
    }
}
