// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The staff journal of each site: entries on the site's employees (commendations, disciplinary
 * actions, information) with their sub-type, action, text, author, comments, shares and files.
 * The employees, types, sub-types and actions come from the data file.
 */
final class JournalActions {

    private JournalActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("RIBRedBookBean_staffJournal", request -> {
            JsonObject journal = new JsonObject();
            journal.add("eoEmpMainArray", LogActions.array(state.find("journalEmployees", e -> State.number(e, "site") == request.sitePk())));
            journal.add("eoAltaEmpEvalTypeArray", state.list("journalTypes"));
            journal.add("eoLkEmpEvalSubTypeArray", state.list("journalSubTypes"));
            journal.add("eoLkEmpEvalActionArray", state.list("journalActions"));
            journal.add("eoEmpEvalArray", entries(state, request, entry -> true));
            journal.add("managersAndSup", LogActions.array(LogActions.managers(state, request)));
            journal.addProperty("numOfUnReadMsgs", State.number(request.session().user, "unreadMessages"));
            journal.addProperty("enableEmailFlag", State.flag(state.object("journalSettings"), "enableEmailFlag"));
            return Reply.ok(journal);
        });
        server.on("RIBRedBookBean_getFilteredStaffJournals", request -> Reply.ok(entries(state, request, entry -> matches(request, entry))));
        server.on("RIBRedBookBean_addEOEmpEval", request -> {
            long type = request.number("eoAltaEmpEvalType");
            JsonObject employee = state.byPk("journalEmployees", request.number("eoEmpMain"));
            String text = request.string("textDescription");
            if (employee == null || State.number(employee, "site") != request.sitePk() || !ofType(state, "journalSubTypes", request.number("eoLkEmpEvalSubType"), type)
                    || !ofType(state, "journalActions", request.number("eoLkEmpEvalAction"), type) || text == null || text.trim().isEmpty()) {
                throw new ReplyException("Please choose an employee of this site, a sub-type and an action of this type, and enter the text.");
            }
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"eoEmpMain", "eoAltaEmpEvalType", "eoLkEmpEvalSubType", "eoLkEmpEvalAction", "textDescription"}) {
                entry.add(key, request.value(key));
            }
            entry.addProperty("site", request.sitePk());
            entry.addProperty("createdBy", State.pk(request.session().user));
            entry.add("createdByMap", LoginActions.person(request.session().user));
            entry.addProperty("createdAt", LogActions.now());
            state.add("journalEntries", entry);
            link(state, entry, request.object.getAsJsonObject("eoEmpEvalFileDetailArray"));
            return Reply.ok(served(state, entry));
        });
        server.on("EOEmpEval_addComment", request -> {
            JsonObject entry = entry(state, request);
            String text = request.string("commentText");
            if (text == null || text.trim().isEmpty()) {
                throw new ReplyException("Please enter a comment.");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("empEval", State.pk(entry));
            comment.addProperty("commentText", text);
            comment.addProperty("commentedAt", LogActions.now());
            comment.addProperty("commentedBy", State.pk(request.session().user));
            comment.add("commentedByMap", LoginActions.person(request.session().user));
            return Reply.ok(state.add("journalComments", comment));
        });
        server.on("EOEmpEval_shareEval", request -> {
            JsonObject entry = entry(state, request);
            JsonArray recipients = request.object.getAsJsonArray("recipients");
            for (JsonElement recipient : recipients) {
                if (LogActions.managers(state, request).stream().noneMatch(m -> State.pk(m) == recipient.getAsLong())) {
                    throw new ReplyException("An entry can be shared only with the site's managers and supervisors.");
                }
            }
            JsonObject share = new JsonObject();
            share.addProperty("empEval", State.pk(entry));
            share.add("recipients", recipients);
            for (String key : new String[]{"subject", "message", "sendEmail"}) {
                share.add(key, request.object.get(key));
            }
            state.add("journalShares", share);
            return Reply.ok(null);
        });
        server.on("EOEmpEval_updateStaffAttachments", request -> {
            JsonObject entry = entry(state, request);
            JsonArray linked = new JsonArray();
            for (JsonObject detail : link(state, entry, request.object.getAsJsonObject("eoEmpEvalFileDetailArray"))) {
                JsonObject file = LogActions.file(state, State.number(detail, "eoFile"));
                file.addProperty("eoFileDetailPrimaryKey", State.pk(detail));
                linked.add(file);
            }
            return Reply.ok(linked).put("eoEmpEvalCommentDetailArray", served(state, entry).get("eoEmpEvalCommentDetailArray"));
        });
    }

    /**
     * The entry named by headerID, in the request's site.
     */
    private static JsonObject entry(State state, Request request) throws ReplyException {
        JsonObject entry = state.byPk("journalEntries", request.number("headerID"));
        if (entry == null || State.number(entry, "site") != request.sitePk()) {
            throw new ReplyException("This journal entry no longer exists.");
        }
        return entry;
    }

    /**
     * Whether the sub-type or action is an active one of the type.
     */
    private static boolean ofType(State state, String list, long primaryKey, long type) {
        JsonObject record = state.byPk(list, primaryKey);
        return record != null && State.number(record, "eoAltaEmpEvalType") == type && State.flag(record, "isActive");
    }

    /**
     * Whether the entry was made within the dates, is of one of the types, sub-types and employees
     * named (any when none) and holds the text.
     */
    private static boolean matches(Request request, JsonObject entry) {
        String day = State.text(entry, "createdAt").substring(0, 10), from = request.string("startDate"), to = request.string("endDate");
        String text = request.string("textDescription");
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
                && named(request, "eoAltaEmpEvalType", entry, "eoAltaEmpEvalType") && named(request, "eoLkEmpEvalSubType", entry, "eoLkEmpEvalSubType")
                && named(request, "eoEmpMainArray", entry, "eoEmpMain")
                && (text == null || State.text(entry, "textDescription").toLowerCase().contains(text.toLowerCase()));
    }

    private static boolean named(Request request, String key, JsonObject entry, String field) {
        JsonElement keys = request.value(key);
        boolean named = keys == null || keys.getAsJsonArray().isEmpty();
        for (JsonElement pk : named ? new JsonArray() : keys.getAsJsonArray()) {
            named |= pk.getAsLong() == State.number(entry, field);
        }
        return named;
    }

    private static JsonArray entries(State state, Request request, Predicate<JsonObject> test) {
        JsonArray entries = new JsonArray();
        for (JsonObject entry : state.find("journalEntries", e -> State.number(e, "site") == request.sitePk() && test.test(e))) {
            entries.add(served(state, entry));
        }
        return entries;
    }

    /**
     * An entry as the app reads it (EOEmpEval): with its employee, sub-type, action, comments and
     * files.
     */
    private static JsonObject served(State state, JsonObject entry) {
        JsonObject served = entry.deepCopy();
        JsonObject employee = state.byPk("journalEmployees", State.number(entry, "eoEmpMain"));
        served.addProperty("eoEmpSiteMain_eoEmpMain_title", State.text(employee, "firstName") + " " + State.text(employee, "lastName"));
        served.add("eoEmpSiteMain_eoEmpMain_objUrl", employee.get("objUrl"));
        served.add("eoLkEmpEvalSubType_textDescription", state.byPk("journalSubTypes", State.number(entry, "eoLkEmpEvalSubType")).get("textDescription"));
        served.add("eoLkEmpEvalAction_actionName", state.byPk("journalActions", State.number(entry, "eoLkEmpEvalAction")).get("actionName"));
        JsonArray files = new JsonArray();
        for (JsonObject detail : children(state, "journalFileDetails", entry)) {
            JsonObject file = LogActions.file(state, State.number(detail, "eoFile"));
            file.add("eoFileDetailPrimaryKey", detail.get("primaryKey"));
            JsonObject link = new JsonObject();
            link.add("primaryKey", detail.get("primaryKey"));
            link.add("eoFile", file);
            files.add(link);
        }
        List<JsonObject> comments = children(state, "journalComments", entry);
        served.add("eoEmpEvalFileDetailArray", files);
        served.add("eoEmpEvalCommentDetailArray", LogActions.array(comments));
        served.addProperty("noOfComments", comments.size());
        return served;
    }

    private static List<JsonObject> children(State state, String list, JsonObject entry) {
        return state.find(list, child -> State.number(child, "empEval") == State.pk(entry));
    }

    /**
     * Applies {insertedObject: [{eoFile}], deletedObject: [{primaryKey}]} to the entry's file
     * links; returns the links made.
     */
    private static List<JsonObject> link(State state, JsonObject entry, JsonObject changes) {
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement element : changes != null && changes.has("deletedObject") ? changes.getAsJsonArray("deletedObject") : new JsonArray()) {
            state.remove("journalFileDetails", State.pk(element.getAsJsonObject()));
        }
        for (JsonElement element : changes != null && changes.has("insertedObject") ? changes.getAsJsonArray("insertedObject") : new JsonArray()) {
            JsonObject link = new JsonObject();
            link.addProperty("empEval", State.pk(entry));
            link.addProperty("eoFile", State.number(element.getAsJsonObject(), "eoFile"));
            made.add(state.add("journalFileDetails", link));
        }
        return made;
    }
}
