// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The address book: the selected site's contacts and the organisation's (corporate) ones, each
 * in a contact category.
 */
final class AddressActions {

    private AddressActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("RIBRedBookBean_addressBook", request -> {
            JsonObject result = new JsonObject();
            JsonArray contacts = new JsonArray();
            state.find("contacts", contact -> EventActions.visible(contact, "contactType", request)).forEach(contacts::add);
            result.add("contactArray", contacts);
            result.add("cataegories", state.list("contactCategories"));
            return Reply.ok(result);
        });
        server.on("RIBRedBookBean_addContact", request -> {
            boolean isCorp = request.flag("isCorp");
            JsonObject contact = new JsonObject();
            contact.addProperty("contactType", isCorp ? "Corporate" : "Site");
            contact.addProperty("customer", request.session().customerPk);
            if (!isCorp) {
                contact.addProperty("site", request.sitePk());
            }
            write(state, contact, request);
            return Reply.ok(state.add("contacts", contact), "The contact was added.");
        });
        Server.Action update = request -> Reply.ok(write(state, EventActions.find(state, "contacts", request), request));
        server.on("EOSiteContact_updateObject", update);
        server.on("EOCustConceptContact_updateObject", update);
        Server.Action delete = request -> {
            state.remove("contacts", State.pk(EventActions.find(state, "contacts", request)));
            return Reply.ok(null);
        };
        server.on("EOSiteContact_deleteObject", delete);
        server.on("EOCustConceptContact_deleteObject", delete);
    }

    private static JsonObject write(State state, JsonObject contact, Request request) {
        EventActions.copy(request.object, contact, "name", "emailID", "corpName", "address", "phoneNo", "notes", "eoLkContCategory");
        JsonObject category = state.byPk("contactCategories", request.number("eoLkContCategory"));
        contact.addProperty("eoLkContCategory_textDescription", category == null ? null : State.text(category, "textDescription"));
        return contact;
    }
}
