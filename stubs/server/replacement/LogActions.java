// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

/**
 * The log book of each site and day: logs with their category, text, critical flag, tags,
 * comments, files and shares; the site's tags; and the files uploaded for any record, whose bytes
 * are kept and served back at GET files/<key>.
 */
final class LogActions {

    private LogActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("RIBRedBookBean_getLogsForDate", request -> {
            String day = request.string("busiDate");
            JsonObject logs = new JsonObject();
            logs.add("eoLogArray", logs(state, request, log -> day.equals(State.text(log, "busiDate"))));
            logs.add("logCategoryArrayForNotes", array(state.find("logCategories", c -> !State.flag(c, "isCustExp"))));
            logs.add("logCategoryArrayForCustExp", array(state.find("logCategories", c -> State.flag(c, "isCustExp"))));
            logs.add("tagsArray", array(state.find("siteTags", t -> State.number(t, "site") == request.sitePk())));
            logs.add("managersAndSup", array(managers(state, request)));
            logs.addProperty("numOfUnReadMsgs", State.number(request.session().user, "unreadMessages"));
            return Reply.ok(logs).put("enableEmailFlag", State.flag(state.object("logSettings"), "enableEmailFlag"));
        });
        server.on("RIBRedBookBean_getFilteredLog", request -> Reply.ok(logs(state, request, log -> matches(state, request, log))));
        server.on("RIBRedBookBean_addLog", request -> {
            JsonObject category = state.byPk("logCategories", request.number("eoLkLogCategory"));
            String text = request.string("textDescription");
            if (category == null || text == null || text.trim().isEmpty()) {
                throw new ReplyException("Please choose a category and enter the text.");
            }
            JsonObject log = new JsonObject();
            for (String key : new String[]{"textDescription", "isCritical", "isCustExp", "busiDate", "eoLkLogCategory"}) {
                log.add(key, request.value(key));
            }
            log.addProperty("site", request.sitePk());
            log.addProperty("createdBy", State.pk(request.session().user));
            log.add("createdByMap", LoginActions.person(request.session().user));
            log.addProperty("createdAt", now());
            state.add("logs", log);
            link(state, log, request.object.getAsJsonObject("eoLogTagDetailArray"), "logTagDetails", "eoSiteTagSetup");
            link(state, log, request.object.getAsJsonObject("eoLogFileDetailArray"), "logFileDetails", "eoFile");
            return Reply.ok(served(state, request, log), "The log has been added.");
        });
        server.on("RIBRedBookBean_addTagForSite", request -> {
            String name = request.string("tagString").trim();
            JsonObject tag = state.first("siteTags", t -> State.number(t, "site") == request.sitePk() && name.equalsIgnoreCase(State.text(t, "tagString")));
            if (tag == null) {
                tag = new JsonObject();
                tag.addProperty("site", request.sitePk());
                tag.addProperty("tagString", name);
                state.add("siteTags", tag);
            }
            return Reply.ok(tag);
        });
        server.on("EOLog_updateCriticalStatus", request -> {
            JsonObject log = log(state, request);
            log.addProperty("isCritical", request.flag("isCritical"));
            return Reply.ok(served(state, request, log));
        });
        server.on("EOLog_updateObject", request -> {
            JsonObject log = log(state, request);
            link(state, log, request.object.getAsJsonObject("eoLogTagDetailArray"), "logTagDetails", "eoSiteTagSetup");
            return Reply.ok(served(state, request, log));
        });
        server.on("EOLog_updateMultipleObjects", request -> {
            JsonObject log = log(state, request);
            JsonArray linked = new JsonArray();
            for (JsonObject detail : link(state, log, request.object.getAsJsonObject("eoLogFileDetailArray"), "logFileDetails", "eoFile")) {
                JsonObject file = file(state, State.number(detail, "eoFile"));
                file.addProperty("eoFileDetailPrimaryKey", State.pk(detail));
                linked.add(file);
            }
            return Reply.ok(linked).put("eoLogCommentDetailArray", served(state, request, log).get("eoLogCommentDetailArray"));
        });
        server.on("EOLog_addComment", request -> {
            JsonObject log = log(state, request);
            String text = request.string("commentText");
            if (text == null || text.trim().isEmpty()) {
                throw new ReplyException("Please enter a comment.");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("log", State.pk(log));
            comment.addProperty("commentText", text);
            comment.addProperty("commentedAt", now());
            comment.addProperty("commentedBy", State.pk(request.session().user));
            comment.add("commentedByMap", LoginActions.person(request.session().user));
            return Reply.ok(state.add("logComments", comment));
        });
        server.on("EOLog_deleteObject", request -> {
            JsonObject log = log(state, request);
            if (!canDelete(request, log)) {
                throw new ReplyException("Only its author can delete this log.");
            }
            state.remove("logs", State.pk(log));
            return Reply.ok(null);
        });
        server.on("EOLog_shareLog", request -> {
            JsonObject log = log(state, request);
            JsonArray recipients = request.object.getAsJsonArray("recipients");
            for (JsonElement recipient : recipients) {
                if (managers(state, request).stream().noneMatch(m -> State.pk(m) == recipient.getAsLong())) {
                    throw new ReplyException("A log can be shared only with the site's managers and supervisors.");
                }
            }
            JsonObject share = new JsonObject();
            share.addProperty("log", State.pk(log));
            share.add("recipients", recipients);
            for (String key : new String[]{"subject", "message", "sendEmail"}) {
                share.add(key, request.object.get(key));
            }
            state.add("logShares", share);
            return Reply.ok(null);
        });
        server.on("EOFile_uploadFiles", request -> {
            JsonArray stored = new JsonArray();
            for (JsonElement element : request.object.getAsJsonArray("files")) {
                JsonObject file = element.getAsJsonObject().deepCopy();
                file.add("mid", request.object.get("mid"));
                state.add("files", file);
                file.addProperty("fileUrl", state.baseUrl() + "files/" + State.pk(file));
                stored.add(file(state, State.pk(file)));
            }
            return Reply.ok(stored);
        });
        server.page("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JsonObject file = state.byPk("files", Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
            byte[] bytes = file != null ? Base64.getDecoder().decode(State.text(file, "content")) : new byte[0];
            exchange.sendResponseHeaders(file != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * The log named by headerID, in the request's site.
     */
    private static JsonObject log(State state, Request request) throws ReplyException {
        JsonObject log = state.byPk("logs", request.number("headerID"));
        if (log == null || State.number(log, "site") != request.sitePk()) {
            throw new ReplyException("This log no longer exists.");
        }
        return log;
    }

    /**
     * Whether the log is of the searched kind and within the dates, of one of the categories named
     * (any when none), critical when asked, and holds the text in its own text or a tag's name.
     */
    private static boolean matches(State state, Request request, JsonObject log) {
        String day = State.text(log, "busiDate"), from = request.string("startDate"), to = request.string("endDate");
        JsonObject served = served(state, request, log);
        JsonElement categories = request.value("eoLkLogCategory_textDescription");
        boolean inCategory = categories == null || categories.getAsJsonArray().isEmpty();
        for (JsonElement category : inCategory ? new JsonArray() : categories.getAsJsonArray()) {
            inCategory |= category.getAsString().equals(State.text(served, "eoLkLogCategory_textDescription"));
        }
        StringBuilder words = new StringBuilder(State.text(log, "textDescription"));
        for (JsonElement tag : served.getAsJsonArray("eoLogTagDetailArray")) {
            words.append(' ').append(State.text(tag.getAsJsonObject().getAsJsonObject("eoSiteTagSetup"), "tagString"));
        }
        String text = request.string("textDescription");
        return State.flag(log, "isCustExp") == request.flag("isCustExp") && inCategory
                && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
                && (!request.flag("isCritical") || State.flag(log, "isCritical"))
                && (text == null || words.toString().toLowerCase().contains(text.toLowerCase()));
    }

    private static JsonArray logs(State state, Request request, Predicate<JsonObject> test) {
        JsonArray logs = new JsonArray();
        for (JsonObject log : state.find("logs", l -> State.number(l, "site") == request.sitePk() && test.test(l))) {
            logs.add(served(state, request, log));
        }
        return logs;
    }

    /**
     * A log as the app reads it (EOLog): with its category's name and colour, tags, comments,
     * files, and whether this user may delete it.
     */
    private static JsonObject served(State state, Request request, JsonObject log) {
        JsonObject served = log.deepCopy();
        JsonObject category = state.byPk("logCategories", State.number(log, "eoLkLogCategory"));
        served.add("eoLkLogCategory_textDescription", category.get("textDescription"));
        served.add("eoLkLogCategory_color", category.get("color"));
        served.addProperty("canDeleteNotes", canDelete(request, log));
        JsonArray tags = new JsonArray(), files = new JsonArray();
        for (JsonObject detail : children(state, "logTagDetails", log)) {
            JsonObject tag = new JsonObject();
            tag.add("primaryKey", detail.get("primaryKey"));
            tag.add("eoSiteTagSetup", state.byPk("siteTags", State.number(detail, "eoSiteTagSetup")));
            tags.add(tag);
        }
        for (JsonObject detail : children(state, "logFileDetails", log)) {
            JsonObject file = file(state, State.number(detail, "eoFile"));
            file.add("eoFileDetailPrimaryKey", detail.get("primaryKey"));
            JsonObject link = new JsonObject();
            link.add("primaryKey", detail.get("primaryKey"));
            link.add("eoFile", file);
            files.add(link);
        }
        List<JsonObject> comments = children(state, "logComments", log);
        served.add("eoLogTagDetailArray", tags);
        served.add("eoLogFileDetailArray", files);
        served.add("eoLogCommentDetailArray", array(comments));
        served.addProperty("noOfComments", comments.size());
        return served;
    }

    private static boolean canDelete(Request request, JsonObject log) {
        return State.number(log, "createdBy") == State.pk(request.session().user);
    }

    private static List<JsonObject> children(State state, String list, JsonObject log) {
        return state.find(list, child -> State.number(child, "log") == State.pk(log));
    }

    /**
     * Applies {insertedObject: [{key}], deletedObject: [{primaryKey}]} to the log's links in the
     * list; returns the links made.
     */
    private static List<JsonObject> link(State state, JsonObject log, JsonObject changes, String list, String key) {
        List<JsonObject> made = new ArrayList<>();
        if (changes == null) {
            return made;
        }
        for (JsonElement element : changes.has("deletedObject") ? changes.getAsJsonArray("deletedObject") : new JsonArray()) {
            state.remove(list, State.pk(element.getAsJsonObject()));
        }
        for (JsonElement element : changes.has("insertedObject") ? changes.getAsJsonArray("insertedObject") : new JsonArray()) {
            JsonObject link = new JsonObject();
            link.addProperty("log", State.pk(log));
            link.addProperty(key, State.number(element.getAsJsonObject(), key));
            made.add(state.add(list, link));
        }
        return made;
    }

    /**
     * A stored file as the app reads it (EOFile), without its bytes.
     */
    static JsonObject file(State state, long primaryKey) {
        JsonObject file = state.byPk("files", primaryKey).deepCopy();
        file.remove("content");
        return file;
    }

    /**
     * The site's managers and supervisors, whom a log may be shared with.
     */
    static List<JsonObject> managers(State state, Request request) {
        return state.find("managersAndSup", m -> State.number(m, "site") == request.sitePk());
    }

    static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
