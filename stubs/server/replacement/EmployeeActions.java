// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Employees ("employees": one record per person, with its site assignments in any organisation,
 * positions, job codes, pay, picture and partner ids), their look-ups ("employeeTypes",
 * "jobPositions", "jobTitles", per organisation) and the pending integration employees of a site
 * ("pendingEmployees"; ignored ones carry isIgnored, linked ones linkedEmp).
 */
final class EmployeeActions {

    private static final AtomicLong NEXT_PK = new AtomicLong(50000);
    private static final String[] FIELDS = {"firstName", "lastName", "emailID", "cellNumber", "country", "employeeId", "payRate",
            "eoCustJobCode", "isMinor", "isMaxHrsPerWk", "maxHrsPerWk"};

    private EmployeeActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("FNPageLoadBean_lookUpDataForIDs", request -> {
            JsonObject lookups = new JsonObject();
            for (JsonElement id : request.object.getAsJsonArray("lkMetaIdArray")) {
                lookups.add(id.getAsString(), lookup(state, id.getAsString(), request.session().customerPk));
            }
            return Reply.ok(lookups);
        });
        server.on("RIBAdminBean_createEmployee", request -> create(state, request));
        server.on("EOEmpMain_updateEmployee", request -> {
            JsonObject employee = employee(state, request.number("headerID"));
            if (request.flag("isRehire")) {
                for (JsonObject assignment : assignments(state, employee, request.session().customerPk)) {
                    assignment.addProperty("isActive", true);
                }
            }
            apply(state, employee, request.object, request);
            return saved(state, employee, request, "The employee was updated.");
        });
        server.on("EOEmpMain_updateImg", request -> {
            JsonObject employee = employee(state, request.number("headerID"));
            setPicture(state, employee, request.number("objLogoDetail"));
            return Reply.ok(out(state, employee, request.session().customerPk));
        });
        server.on("HWSupportBean_resetPwdViaMgr", request -> resetPassword(state, request));
        server.on("EOSiteMain_prtEmpForSiteMob", request -> {
            JsonArray pending = new JsonArray();
            for (JsonObject record : state.find("pendingEmployees", p -> State.number(p, "site") == request.number("headerID")
                    && !State.flag(p, "isIgnored") && State.number(p, "linkedEmp") == 0)) {
                JsonObject employee = record.deepCopy();
                employee.addProperty("showPayRate", true);
                pending.add(employee);
            }
            return Reply.ok(pending);
        });
        server.on("EOPrtEmpSite_updateObject", request -> {
            pending(state, request).addProperty("isIgnored", request.flag("isIgnored"));
            return Reply.ok(null, "The employee is ignored.");
        });
        server.on("RIBAdminBean_linkPartnerEmployee", request -> {
            JsonObject pending = pending(state, request);
            JsonObject employee = request.number("empPK") > 0 ? employee(state, request.number("empPK")) : state.add("employees", new JsonObject());
            apply(state, employee, request.object, request);
            JsonArray partnerIds = array(employee, "empPartnerIDArray");
            for (JsonElement feed : array(request.object, "empPartnerIDArray")) {
                String type = State.text(feed.getAsJsonObject(), "integrationType");
                if (first(partnerIds, id -> type.equals(State.text(id, "integrationType"))) == null) {
                    partnerIds.add(feed);
                }
            }
            pending.addProperty("linkedEmp", State.pk(employee));
            return Reply.ok(out(state, employee, request.session().customerPk));
        });
    }

    /**
     * The employee search of the pending employee page: the site's active employees with their
     * assignment there.
     */
    static JsonArray search(State state, Request request) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : state.list("employees")) {
            JsonObject employee = element.getAsJsonObject();
            JsonObject assignment = first(array(employee, "eoEmpSiteMainArray"),
                    a -> State.number(a, "eoSiteMain") == request.sitePk() && State.flag(a, "isActive"));
            if (assignment != null) {
                JsonObject row = assignment.deepCopy();
                row.add("eoEmpMain", out(state, employee, request.session().customerPk));
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonArray lookup(State state, String id, long customerPk) {
        JsonArray list = new JsonArray();
        if (id.equals("EOCustApp_sitesWithWizDone")) {
            for (JsonObject site : state.find("sites", s -> State.number(s, "customer") == customerPk && State.number(s, "wIndex") > 2)) {
                list.add(LoginActions.site(state, site));
            }
            return list;
        }
        String name = id.equals("EOCustJobCode_LK") ? "employeeTypes" : id.equals("EOLkJobPosition_LK") ? "jobPositions" : "jobTitles";
        state.find(name, record -> State.number(record, "customer") == customerPk).forEach(list::add);
        return list;
    }

    /**
     * Adds an employee from the employee page, or each quick-add row of the sign-up wizard (rows
     * in an array, a name each); a known e-mail is answered with the employee to share or rehire.
     */
    private static Reply create(State state, Request request) throws ReplyException {
        for (Map.Entry<String, JsonElement> entry : request.object.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                JsonArray created = new JsonArray();
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    String email = State.text(row.getAsJsonObject(), "emailID");
                    if (email == null || byEmail(state, email) == null) {
                        JsonObject employee = state.add("employees", new JsonObject());
                        apply(state, employee, row.getAsJsonObject(), request);
                        created.add(out(state, employee, request.session().customerPk));
                    }
                }
                return Reply.ok(new JsonObject(), "The employees were added.").put("data", created);
            }
        }
        long customerPk = request.session().customerPk;
        JsonObject existing = byEmail(state, request.string("emailID"));
        if (existing != null) {
            List<JsonObject> here = assignments(state, existing, customerPk);
            JsonObject answer = new JsonObject();
            answer.add("employee", out(state, existing, customerPk));
            if (here.isEmpty()) {
                answer.addProperty("isExistingEmp", true);
            } else if (here.stream().noneMatch(a -> State.flag(a, "isActive"))) {
                answer.addProperty("isInactiveEmp", true);
            } else {
                throw new ReplyException("An employee with this e-mail address already exists.");
            }
            return Reply.ok(answer);
        }
        JsonObject employee = state.add("employees", new JsonObject());
        apply(state, employee, request.object, request);
        return saved(state, employee, request, "The employee was added.");
    }

    private static Reply saved(State state, JsonObject employee, Request request, String message) {
        return Reply.ok(new JsonObject(), message).put("data", out(state, employee, request.session().customerPk));
    }

    /**
     * Writes the page's form onto the employee: its fields, and the inserted, updated and deleted
     * sites, positions and job codes. An employee left without a home site here gets its first site
     * here, or the request's site.
     */
    private static void apply(State state, JsonObject employee, JsonObject form, Request request) {
        for (String key : FIELDS) {
            if (form.has(key) && !form.get(key).isJsonNull()) {
                employee.add(key, form.get(key));
            }
        }
        if (form.has("name")) {
            String[] name = form.get("name").getAsString().trim().split("\\s+", 2);
            employee.addProperty("firstName", name[0]);
            employee.addProperty("lastName", name.length > 1 ? name[1] : "");
        }
        if (State.number(form, "objLogoDetail") > 0) {
            setPicture(state, employee, State.number(form, "objLogoDetail"));
        }
        long customerPk = request.session().customerPk;
        JsonObject type = state.byPk("employeeTypes", State.number(employee, "eoCustJobCode"));
        if (type == null) {
            // A quick-added employee gets the organisation's first type, if it has any yet.
            type = state.first("employeeTypes", t -> State.number(t, "customer") == customerPk);
        }
        if (type != null) {
            employee.addProperty("eoCustJobCode", State.pk(type));
            employee.addProperty("jobCodeDescription", State.text(type, "title"));
            employee.addProperty("isManager", State.flag(type, "isManager"));
            employee.addProperty("isCrew", !State.flag(type, "isManager"));
        }

        JsonArray sites = array(employee, "eoEmpSiteMainArray");
        for (JsonObject change : changes(form, "eoEmpSiteMainArray", "insertedObject")) {
            setSite(assignments(state, employee, customerPk), assignment(state, sites, State.number(change, "eoSiteMain")), change);
        }
        for (JsonObject change : changes(form, "eoEmpSiteMainArray", "updatedObject")) {
            setSite(assignments(state, employee, customerPk), first(sites, a -> State.pk(a) == State.pk(change)), change);
        }
        for (JsonObject change : changes(form, "eoEmpSiteMainArray", "deletedObject")) {
            first(sites, a -> State.pk(a) == State.pk(change)).addProperty("isActive", false);
        }
        List<JsonObject> active = assignments(state, employee, customerPk).stream().filter(a -> State.flag(a, "isActive")).toList();
        if (active.stream().noneMatch(a -> State.flag(a, "isHomeSite"))) {
            JsonObject home = new JsonObject();
            home.addProperty("eoSiteMain", active.isEmpty() ? request.sitePk() : State.number(active.get(0), "eoSiteMain"));
            home.addProperty("isHomeSite", true);
            setSite(assignments(state, employee, customerPk), assignment(state, sites, State.number(home, "eoSiteMain")), home);
        }

        JsonArray positions = array(employee, "eoEmpPositionArray");
        for (JsonObject change : changes(form, "eoEmpPositionArray", "insertedObject")) {
            JsonObject position = item(positions);
            position.addProperty("eoLkJobPosition", State.number(change, "eoLkJobPosition"));
            setPosition(position, change);
        }
        for (JsonObject change : changes(form, "eoEmpPositionArray", "updatedObject")) {
            setPosition(first(positions, p -> State.pk(p) == State.pk(change)), change);
        }
        for (JsonObject change : changes(form, "eoEmpPositionArray", "deletedObject")) {
            positions.remove(first(positions, p -> State.pk(p) == State.pk(change)));
        }

        JsonArray jobCodes = array(employee, "allEmpJobCodeArray");
        for (JsonObject change : changes(form, "eoEmpJobCodeArray", "insertedObject")) {
            JsonObject jobCode = item(jobCodes);
            jobCode.addProperty("eoCustJobTitle", State.number(change, "eoCustJobTitle"));
            setJobCode(jobCode, change);
        }
        for (JsonObject change : changes(form, "eoEmpJobCodeArray", "updatedObject")) {
            setJobCode(first(jobCodes, j -> State.pk(j) == State.pk(change)), change);
        }
        for (JsonObject change : changes(form, "eoEmpJobCodeArray", "deletedObject")) {
            jobCodes.remove(first(jobCodes, j -> State.pk(j) == State.pk(change)));
        }
    }

    /**
     * The employee's assignment to the site, made when it has none.
     */
    private static JsonObject assignment(State state, JsonArray sites, long sitePk) {
        JsonObject assignment = first(sites, a -> State.number(a, "eoSiteMain") == sitePk);
        if (assignment == null) {
            assignment = item(sites);
            assignment.addProperty("eoSiteMain", sitePk);
            assignment.addProperty("siteName", State.text(state.byPk("sites", sitePk), "title"));
        }
        return assignment;
    }

    private static void setSite(List<JsonObject> sites, JsonObject assignment, JsonObject change) {
        assignment.addProperty("isActive", true);
        if (State.flag(change, "isHomeSite")) {
            sites.forEach(site -> site.addProperty("isHomeSite", false));
        }
        assignment.addProperty("isHomeSite", State.flag(change, "isHomeSite"));
        assignment.add("pinNumber", change.get("pinNumber"));
    }

    private static void setPosition(JsonObject position, JsonObject change) {
        position.addProperty("skillLevel", State.number(change, "skillLevel"));
        position.addProperty("payRateIncrement", State.number(change, "payRateIncrement"));
    }

    private static void setJobCode(JsonObject jobCode, JsonObject change) {
        jobCode.addProperty("isActive", State.flag(change, "isActive"));
        jobCode.addProperty("incrementedRate", State.number(change, "rateIncr"));
    }

    private static void setPicture(State state, JsonObject employee, long imagePk) {
        JsonObject image = state.byPk("images", imagePk);
        employee.addProperty("objLogoDetail", imagePk);
        employee.addProperty("objLogoUrl", State.text(image, "url"));
        employee.addProperty("objUrl", State.text(image, "url"));
    }

    /**
     * Sets the employee's password: the employee becomes (or stays) a user who may log in to this
     * organisation at the employee's sites.
     */
    private static Reply resetPassword(State state, Request request) throws ReplyException {
        JsonObject employee = employee(state, request.number("empPK"));
        long customerPk = request.session().customerPk;
        if (State.text(employee, "emailID") == null || State.text(employee, "emailID").isEmpty()) {
            throw new ReplyException("The employee has no e-mail address.");
        }
        JsonObject user = state.first("users", u -> State.text(employee, "emailID").equalsIgnoreCase(State.text(u, "emailID")));
        if (user == null) {
            user = state.add("users", new JsonObject());
            for (String key : new String[]{"emailID", "firstName", "lastName"}) {
                user.add(key, employee.get(key));
            }
            user.add("phoneNumber", employee.get("cellNumber"));
            user.add("memberships", new JsonArray());
        }
        user.addProperty("password", request.string("newPassword"));
        if (LoginActions.membership(user, customerPk) == null) {
            JsonObject membership = new JsonObject();
            membership.addProperty("customer", customerPk);
            membership.addProperty("role", State.flag(employee, "isManager") ? "manager" : "crew");
            JsonArray sites = new JsonArray();
            for (JsonObject assignment : assignments(state, employee, customerPk)) {
                if (State.flag(assignment, "isActive")) {
                    sites.add(State.number(assignment, "eoSiteMain"));
                    if (State.flag(assignment, "isHomeSite") || !membership.has("homeSite")) {
                        membership.addProperty("homeSite", State.number(assignment, "eoSiteMain"));
                    }
                }
            }
            membership.add("sites", sites);
            user.getAsJsonArray("memberships").add(membership);
        }
        return Reply.ok(null, "The new password is set.");
    }

    /**
     * The employee as the app reads it, for an organisation: its active sites and job codes, and
     * what the manager may do with it.
     */
    private static JsonObject out(State state, JsonObject employee, long customerPk) {
        JsonObject out = employee.deepCopy();
        JsonArray activeSites = new JsonArray();
        array(employee, "eoEmpSiteMainArray").forEach(a -> {
            if (State.flag(a.getAsJsonObject(), "isActive")) {
                activeSites.add(a);
            }
        });
        JsonArray activeJobCodes = new JsonArray();
        array(employee, "allEmpJobCodeArray").forEach(j -> {
            if (State.flag(j.getAsJsonObject(), "isActive")) {
                activeJobCodes.add(j);
            }
        });
        out.add("activeEOEmpSiteMainArray", activeSites);
        out.add("activeEmpJobCodeArray", activeJobCodes);
        out.addProperty("isActive", assignments(state, employee, customerPk).stream().anyMatch(a -> State.flag(a, "isActive")));
        out.addProperty("isActiveForSite", true);
        out.addProperty("showPayRate", true);
        out.addProperty("canResetPwd", State.text(employee, "emailID") != null && !State.text(employee, "emailID").isEmpty());
        return out;
    }

    /**
     * The employee's assignments to the organisation's sites.
     */
    private static List<JsonObject> assignments(State state, JsonObject employee, long customerPk) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array(employee, "eoEmpSiteMainArray")) {
            JsonObject site = state.byPk("sites", State.number(element.getAsJsonObject(), "eoSiteMain"));
            if (site != null && State.number(site, "customer") == customerPk) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject employee(State state, long primaryKey) throws ReplyException {
        JsonObject employee = state.byPk("employees", primaryKey);
        if (employee == null) {
            throw new ReplyException("Unknown employee.");
        }
        return employee;
    }

    private static JsonObject pending(State state, Request request) throws ReplyException {
        JsonObject pending = state.byPk("pendingEmployees", request.number("headerID"));
        if (pending == null) {
            throw new ReplyException("Unknown pending employee.");
        }
        return pending;
    }

    private static JsonObject byEmail(State state, String email) {
        return email == null || email.isEmpty() ? null : state.first("employees", e -> email.equalsIgnoreCase(State.text(e, "emailID")));
    }

    private static List<JsonObject> changes(JsonObject form, String set, String kind) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement changes = form.has(set) && form.get(set).isJsonObject() ? form.getAsJsonObject(set).get(kind) : null;
        if (changes != null && changes.isJsonArray()) {
            changes.getAsJsonArray().forEach(change -> list.add(change.getAsJsonObject()));
        }
        return list;
    }

    private static JsonArray array(JsonObject record, String key) {
        if (!record.has(key) || !record.get(key).isJsonArray()) {
            record.add(key, new JsonArray());
        }
        return record.getAsJsonArray(key);
    }

    /**
     * A new record with its own key, added to the list.
     */
    private static JsonObject item(JsonArray list) {
        JsonObject item = new JsonObject();
        item.addProperty("primaryKey", NEXT_PK.incrementAndGet());
        list.add(item);
        return item;
    }

    private static JsonObject first(JsonArray list, java.util.function.Predicate<JsonObject> test) {
        for (JsonElement element : list) {
            if (test.test(element.getAsJsonObject())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
