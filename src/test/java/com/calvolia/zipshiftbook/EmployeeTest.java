/*
 * Drives the employee screens under Robolectric and checks both what they show and the records
 * held in the harness's server state. Each test logs in and opens a menu. It then works views by
 * id or by shown text, and reads back the stored employee or pending-employee JSON to confirm what
 * was saved. The helper employee finds a stored record by its emailID, and has scans one of that
 * record's nested arrays for an active entry. pick and clickListRow wrap the drop-down and
 * list-row clicks that several tests repeat.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.dialog.HWEmpInvitationDialog;
import com.calvolia.foundation.ui.dialog.SyncEmpCloverDataDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.State;

/**
 * Employees: adding one, sharing a known one, its photo and password; pending employees approved,
 * linked and ignored; the invitation and sync dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest extends AppHarness {

    /**
     * Id of the dialog OK button. It is clicked both to accept a question dialog and to close a
     * result message.
     */
    private static final int OK = com.android.foundation.R.id.okButton;

    /**
     * Returns the first stored employee whose emailID equals the given address, the one the test
     * typed or that is already held in state.
     */
    private JsonObject employee(String email) {
        return server.state.first("employees", e -> email.equals(State.text(e, "emailID")));
    }

    /**
     * True when some entry in the record's array named list has key equal to value and counts as
     * active. An entry with no isActive field counts as active, so arrays that never carry the
     * flag still match. For example, {eoSiteMain: 11} matches has(r, list, "eoSiteMain", 11), but
     * {eoSiteMain: 11, isActive: false} does not.
     */
    private static boolean has(JsonObject record, String list, String key, long value) {
        for (JsonElement item : (JsonArray) record.get(list)) {
            JsonObject entry = item.getAsJsonObject();
            if (State.number(entry, key) == value && (!entry.has("isActive") || State.flag(entry, "isActive"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the drop-down, taps the row showing that text, then presses OK so the choice is
     * applied to the form.
     */
    private void pick(int dropDown, String row) {
        click(dropDown);
        clickText(row);
        clickText(string(R.string.ok));
    }

    /**
     * Clicks the first visible row whose text contains the given text followed by a newline, so
     * the text must end a line. For example, a row showing "Alex Kim\n" matches "Alex Kim" but not
     * "Alex". The settle call after the click lets the next screen load before the caller goes on.
     * If no row matches, the test fails with an AssertionError.
     */
    private void clickListRow(String text) {
        ListView list = view(com.android.foundation.R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + "\n")) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Fills only first name and email and submits, leaving the caller to deal with whichever
     * dialog follows.
     */
    private void addEmployee(String firstName, String email) {
        openMenu("MENU_EMPLOYEES");
        type(R.id.firstName, firstName);
        type(R.id.empEmailAddress, email);
        click(R.id.submitButton);
    }

    @Test
    public void anEmployeeIsAddedWithAPositionAndAJobCode() {
        // Fills every optional field, then checks the saved record. The pay rate is stored in
        // hundredths, so 15.50 typed becomes 1550, and the record holds one active site, position
        // and job code.
        login();
        openMenu("MENU_EMPLOYEES");
        type(R.id.firstName, "Taylor");
        type(R.id.lastName, "Quinn");
        type(R.id.empEmailAddress, "taylor.quinn@harbordiner.test");
        // The minor toggle wraps a switch, and its inner fnSwitch view is what takes the click.
        view(R.id.isMinorSwitch).findViewById(com.android.foundation.R.id.fnSwitch).performClick();
        pick(R.id.addPosition, "Cook");
        pick(R.id.addJobCode, "Line Cook");
        type(com.android.foundation.R.id.fnCurrencyText, "15.50");
        assertTrue(texts(view(R.id.addPosition)).contains("Cook"));
        click(R.id.submitButton);
        assertTrue(dialogText().startsWith("The employee was added."));
        click(OK);

        JsonObject taylor = employee("taylor.quinn@harbordiner.test");
        assertEquals("Quinn", State.text(taylor, "lastName"));
        assertTrue(State.flag(taylor, "isMinor"));
        assertEquals(1550, State.number(taylor, "payRate"));
        assertTrue(has(taylor, "eoEmpSiteMainArray", "eoSiteMain", 11));
        assertTrue(has(taylor, "eoEmpPositionArray", "eoLkJobPosition", 301));
        assertTrue(has(taylor, "allEmpJobCodeArray", "eoCustJobTitle", 501));
    }

    @Test
    public void aKnownEmailIsSharedOrRehiredAfterAsking() {
        // An address already held by another group brings up a share question. The check before OK
        // shows that this site is linked only after the question is accepted.
        login();
        addEmployee("Riley", "riley.park@lakesidecafe.test");
        assertTrue(dialogText().contains("riley.park@lakesidecafe.test " + string(R.string.exist_inother_wantshare)));
        assertFalse(has(employee("riley.park@lakesidecafe.test"), "eoEmpSiteMainArray", "eoSiteMain", 11));
        click(OK);
        assertTrue(dialogText().startsWith("The employee was updated."));
        JsonObject riley = employee("riley.park@lakesidecafe.test");
        assertTrue(has(riley, "eoEmpSiteMainArray", "eoSiteMain", 11));
        // Sharing adds this site beside the existing one, and a single record stays under that
        // address rather than a second one being created.
        assertTrue(has(riley, "eoEmpSiteMainArray", "eoSiteMain", 21));
        assertEquals(1, server.state.find("employees", e -> "riley.park@lakesidecafe.test".equals(State.text(e, "emailID"))).size());
        click(OK);

        // An inactive employee in this group is offered for rehire, and accepting links site 12
        // again. Adding the same address once more is then refused as already existing.
        addEmployee("Casey", "casey.moore@harbordiner.test");
        assertTrue(dialogText().startsWith(string(R.string.inactive_emp_exist, "casey.moore@harbordiner.test", "Harbor Diner Group")));
        click(OK);
        assertTrue(has(employee("casey.moore@harbordiner.test"), "eoEmpSiteMainArray", "eoSiteMain", 12));
        addEmployee("Casey", "casey.moore@harbordiner.test");
        assertTrue(dialogText().contains("already exists"));
    }

    @Test
    public void eachCheckStopsTheSaveWithItsMessage() {
        // Each submit stops at the next failing check in order: a missing first name, a malformed
        // email, a 19-digit phone number, and then ACA turned on without maximum weekly hours.
        login();
        openMenu("MENU_EMPLOYEES");
        click(R.id.submitButton);
        assertEquals(string(R.string.enterFirstName), ShadowToast.getTextOfLatestToast());
        type(R.id.firstName, "Taylor");
        type(R.id.empEmailAddress, "taylor.quinn");
        click(R.id.submitButton);
        assertEquals(string(R.string.enterValidMail), ShadowToast.getTextOfLatestToast());
        // Clearing the email lets validation pass the email check and reach the phone field.
        type(R.id.empEmailAddress, "");
        ((TextView) view(R.id.empPhoneNo).findViewById(com.android.foundation.R.id.fnCellNumberText)).setText("2075550199123456789");
        click(R.id.submitButton);
        assertEquals(string(R.string.empty_phone_number), ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.empPhoneNo).findViewById(com.android.foundation.R.id.fnCellNumberText)).setText("");
        view(R.id.enableACASwitch).findViewById(com.android.foundation.R.id.fnSwitch).performClick();
        click(R.id.submitButton);
        assertEquals(string(R.string.selectMaxHoursPerWeek), ShadowToast.getTextOfLatestToast());
        // No check let a create request go out.
        assertEquals(0, server.state.requests("RIBAdminBean_createEmployee").size());
    }

    @Test
    public void theAddedEmployeeGetsAPhoto() {
        // After the add, a picked image must become the employee's objUrl, equal to the url of the
        // first stored image, and the profile view's tag carries the same url.
        login();
        addEmployee("Avery", "avery.hall@harbordiner.test");
        click(OK);
        click(R.id.profileImg);
        ProfileTest.pickImage(this, new byte[]{5, 6, 7});
        JsonObject avery = employee("avery.hall@harbordiner.test");
        assertEquals(State.text(server.state.list("images").get(0).getAsJsonObject(), "url"), State.text(avery, "objUrl"));
        assertEquals(State.text(avery, "objUrl"), view(R.id.profileImg).getTag());

    }

    @Test
    public void theManagerSetsAPasswordTheEmployeeLogsInWith() {
        login();
        openMenu("MENU_PENDING_EMPLOYEES");
        // Opens a pending row, then the matching employee's row. On the link page the cancel
        // button reads as a send-link action and leads to the password page.
        clickListRow("SQ-1002");
        clickListRow("Jordan Lee");
        click(R.id.linkButton);
        assertEquals(string(R.string.send_link), texts(view(R.id.cancelButton)).trim());
        click(R.id.cancelButton);
        assertEquals("jordan.lee@harbordiner.test", texts(view(R.id.empEmailID)).trim());
        // Submit stays disabled until a password is typed.
        assertFalse(view(R.id.submitButton).isEnabled());
        type(R.id.passwordView, "Jordan#2026");
        click(R.id.submitButton);
        assertTrue(dialogText().startsWith("The new password is set."));
        click(OK);
        assertEquals(string(R.string.edit_emp), texts(view(com.android.foundation.R.id.headerTitle)).trim());

        // Logging out and back in with the new password reaches the main screen as that user.
        openMenu("MENU_LOGOUT");
        login("jordan.lee@harbordiner.test", "Jordan#2026", "Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("jordan.lee@harbordiner.test", ((HWApplication) app).getLoggedInUser().emailID);
    }

    @Test
    public void aPendingEmployeeIsApprovedWithTwoSitesAndAPosition() {
        // Approval needs a first submit to open the form, then a second after a site and a
        // position are added. The result keeps site 11 and adds 12. It also records the partner id
        // and points pending record 701 back at the new employee's pk.
        login();
        openMenu("MENU_PENDING_EMPLOYEES");
        clickListRow("Alex Kim");
        click(R.id.submitButton);
        pick(R.id.addSites, "Harbor Diner Uptown");
        pick(R.id.addPosition, "Server");
        click(R.id.submitButton);
        assertEquals(string(R.string.menu_employees), texts(view(com.android.foundation.R.id.headerTitle)).trim());

        JsonObject alex = employee("alex.kim@harbordiner.test");
        assertTrue(has(alex, "eoEmpSiteMainArray", "eoSiteMain", 11));
        assertTrue(has(alex, "eoEmpSiteMainArray", "eoSiteMain", 12));
        assertTrue(has(alex, "eoEmpPositionArray", "eoLkJobPosition", 302));
        assertEquals("SQ-1001", State.text(alex.getAsJsonArray("empPartnerIDArray").get(0).getAsJsonObject(), "partnerEmpID"));
        assertEquals(State.pk(alex), State.number(server.state.byPk("pendingEmployees", 701), "linkedEmp"));
    }

    @Test
    public void aPendingEmployeeIsLinkedToTheEmployeePicked() {
        login();
        // Counts employees first, so the end can check that linking created none.
        int employees = server.state.list("employees").size();
        openMenu("MENU_PENDING_EMPLOYEES");
        clickListRow("SQ-1002");
        // Pressing link with nobody picked only shows a toast.
        click(R.id.linkButton);
        assertEquals(string(R.string.emp_link), ShadowToast.getTextOfLatestToast());
        type(R.id.searchEmpView, "jordan");
        clickListRow("Jordan Lee");
        // The picked row shows its check icon before link is pressed again.
        assertEquals(View.VISIBLE, ((View) view(com.android.foundation.R.id.listView)).findViewById(R.id.checkIcon).getVisibility());
        click(R.id.linkButton);
        assertEquals("jordan.lee@harbordiner.test", texts(view(R.id.empEmailAddress)).trim());
        click(R.id.submitButton);

        // Linking writes the partner id onto employee 601 and points pending record 702 at it.
        JsonObject jordan = server.state.byPk("employees", 601);
        assertEquals("SQ-1002", State.text(jordan.getAsJsonArray("empPartnerIDArray").get(0).getAsJsonObject(), "partnerEmpID"));
        assertEquals(601, State.number(server.state.byPk("pendingEmployees", 702), "linkedEmp"));
        assertEquals(employees, server.state.list("employees").size());
    }

    @Test
    public void aPendingEmployeeIsIgnoredAfterAsking() {
        // Ignoring asks first. After both OKs, record 703 is flagged and only that row leaves the
        // list.
        login();
        openMenu("MENU_PENDING_EMPLOYEES");
        clickListRow("Morgan Blake");
        click(R.id.cancelButton);
        assertTrue(dialogText().startsWith(string(R.string.ignore_emp_alert)));
        click(OK);
        assertTrue(dialogText().startsWith("The employee is ignored."));
        click(OK);
        assertTrue(State.flag(server.state.byPk("pendingEmployees", 703), "isIgnored"));
        assertFalse(texts(view(com.android.foundation.R.id.listView)).contains("Morgan Blake"));
        assertTrue(texts(view(com.android.foundation.R.id.listView)).contains("Alex Kim"));
    }

    @Test
    public void theInvitationDialogCopiesItsLinkAndTheSyncDialogShowsItsCounts() {
        login();
        // The dialogs are built directly rather than reached through a menu.
        new HWEmpInvitationDialog(screen(), "https://join.example/harbor").show("");
        click(R.id.copyToClipboard);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://join.example/harbor", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        click(OK);
        // The sync dialog takes added, deleted and updated counts in that order. So 3, 1, 2 shows
        // 3 added, 2 updated and 1 deleted.
        new SyncEmpCloverDataDialog(screen(), 3, 1, 2).show("");
        assertEquals("3", texts(view(R.id.numberOfAddedEmp)).trim());
        assertEquals("2", texts(view(R.id.numberOfUpdatedEmp)).trim());
        assertEquals("1", texts(view(R.id.numberOfDeletedEmp)).trim());
    }
}
