// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Signing up: the sign-up codes, a new owner or an employee's request to join, and the set-up
 * wizard (the countries, the business with its first site, its first employees, the step
 * reached).
 */
final class SignupActions {

    private SignupActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.onOpen("RIBLoginBean_signupOTP", request -> {
            String loginID = AuthActions.loginID(request);
            if (AuthActions.user(state, loginID) != null) {
                throw new ReplyException(loginID + " is already registered. Please log in.");
            }
            return Reply.ok(AuthActions.sendOtp(state, loginID));
        });
        server.onOpen("RIBLoginBean_signupOTPverfy", request -> {
            AuthActions.checkOtp(state, AuthActions.loginID(request), request.string("otp"));
            return Reply.ok(null);
        });
        server.onOpen("HWLoginBean_signup", request -> {
            JsonObject user = new JsonObject();
            user.addProperty("emailID", request.string("emailID") != null ? request.string("emailID") : "");
            user.addProperty("phoneNumber", request.string("phoneNumber"));
            user.addProperty("firstName", request.string("firstName"));
            user.addProperty("lastName", request.string("lastName") != null ? request.string("lastName") : "");
            user.addProperty("password", request.string("newPassword"));
            user.add("memberships", new JsonArray());
            state.add("users", user);
            JsonObject current = LoginActions.person(user);
            LoginActions.roles(current, "owner");
            JsonObject selected = new JsonObject();
            selected.addProperty("wIndex", 1);
            selected.addProperty("smobuPK", State.pk(user));
            selected.addProperty("sauPK", State.pk(user));
            current.add("selectedObjectHash", selected);
            state.openSession(user);
            return Reply.ok(current);
        });
        server.onOpen("HWLoginBean_requestToAddEmployee", request -> {
            JsonObject manager = AuthActions.user(state, request.string("managerEmailID"));
            if (manager == null || manager.getAsJsonArray("memberships").isEmpty()) {
                return Reply.ok(null).put("status", false);
            }
            JsonObject join = request.object.deepCopy();
            join.addProperty("manager", State.pk(manager));
            state.add("joinRequests", join);
            return Reply.ok(null, "Your request has been sent to " + State.text(manager, "firstName") + ".").put("status", true);
        });
        server.onOpen("appLookup", request -> Reply.ok(state.object("appLookup")));
        server.on("RIBWizardBean_getGlbCountries", request -> Reply.ok(state.list("countries")));
        server.on("RIBWizardBean_updateCustomerAndAddSite", request -> {
            State.Session session = request.session();
            JsonObject customer = request.object.getAsJsonObject("eoCustomer").deepCopy();
            customer.addProperty("wIndex", 2);
            customer.addProperty("isAppSubscribed", true);
            state.add("customers", customer);
            JsonObject posted = request.object.getAsJsonObject("eoSiteMain");
            JsonObject site = posted.deepCopy();
            site.addProperty("customer", State.pk(customer));
            site.add("title", posted.get("textDescription"));
            site.add("fullTimeZone", posted.get("timezone"));
            site.addProperty("isActive", true);
            site.addProperty("wIndex", 2);
            state.add("sites", site);
            JsonObject membership = new JsonObject();
            membership.addProperty("customer", State.pk(customer));
            membership.addProperty("role", "owner");
            JsonArray sites = new JsonArray();
            sites.add(State.pk(site));
            membership.add("sites", sites);
            membership.addProperty("homeSite", State.pk(site));
            session.user.getAsJsonArray("memberships").add(membership);
            session.customerPk = State.pk(customer);
            session.sitePk = State.pk(site);
            return Reply.ok(LoginActions.currentUser(state, session));
        });
        server.on("RIBWizardBean_updateWizardIndex", request -> {
            long wIndex = request.number("wIndex");
            state.byPk("customers", request.session().customerPk).addProperty("wIndex", wIndex);
            state.byPk("sites", request.session().sitePk).addProperty("wIndex", wIndex);
            return Reply.ok(null);
        });
    }
}
