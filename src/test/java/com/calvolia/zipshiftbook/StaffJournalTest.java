/*
 * Exercises the staff journal after login: adding commendation, disciplinary and info entries,
 * opening one to comment on and share it, searching, and attaching files. Most tests build their
 * data through addEntry, which drives the same screens as a user, then read both the list rows
 * shown and what the server stored in journalEntries, journalComments, journalShares and the like.
 * choose opens a drop-down, clicks a row of the shared selection list and confirms it. showTab
 * opens the journal's menu entry with a filter. The tests take entry(n) as the n-th entry added.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.model.FNMenuItem;
import com.calvolia.zipshiftbook.activities.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.List;

import replacement.State;

/**
 * The staff journal: entries by type, adding one, an entry's detail, searching entries and files
 * on entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffJournalTest extends AppHarness {

    @Test
    public void aCommendationAndADisciplinaryEntryForTwoEmployeesShowUnderTheirFilters() {
        openJournal();
        // On the journal list, submitButton opens the new-entry page.
        click(R.id.submitButton);
        click(R.id.addCommendation);
        // A type tile clicked before any employee is chosen is refused.
        assertEquals(string(R.string.selectEmployee), ShadowToast.getTextOfLatestToast());
        click(R.id.employeeBrowser);
        openRow(0);
        click(R.id.addCommendation);
        click(R.id.submitButton);
        // Submit checks type, then action, then description, one toast at a time, and nothing is
        // sent while any of them is missing.
        assertEquals(string(R.string.enterType), ShadowToast.getTextOfLatestToast());
        choose(R.id.selectType, 0);
        click(R.id.submitButton);
        assertEquals(string(R.string.enterAction), ShadowToast.getTextOfLatestToast());
        choose(R.id.selectAction, 0);
        click(R.id.submitButton);
        assertEquals(string(R.string.enterdescreption), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.requests("RIBRedBookBean_addEOEmpEval").size());
        type(R.id.commentBoxAll, "Calmed a rush with great service");
        click(R.id.submitButton);
        assertTrue(dialogText().contains("Commendation added successfully."));
        click(R.id.okButton);
        addEntry(1, R.id.addDisiplanary, "Late for the morning shift");
        // Each row reads the employee name, the entry type and the text on separate lines, which
        // is why the expected strings contain line breaks.
        assertTrue(rows(R.id.listView).contains("Owen Brooks\nDisciplinary Action\nLate for") && rows(R.id.listView).contains("Maya Chen\nCommendation\nCalmed a rush"));

        // Under the commendation filter only Maya's entry shows, and the add page then hides the
        // disciplinary tile.
        showTab("COMMENDATION");
        assertTrue(rows(R.id.listView).contains("Maya Chen") && !rows(R.id.listView).contains("Owen Brooks"));
        click(R.id.submitButton);
        assertEquals(View.GONE, view(R.id.addDisiplanary).getVisibility());
        showTab("DISCIPLINARY_ACTION");
        assertTrue(rows(R.id.listView).contains("Owen Brooks") && !rows(R.id.listView).contains("Maya Chen"));

        JsonObject entry = entry(1);
        // The four keys are joined into one string so that a single assertion checks the
        // disciplinary entry's employee, type, sub-type and action.
        assertEquals("602 2 703 802", State.number(entry, "eoEmpMain") + " " + State.number(entry, "eoAltaEmpEvalType") + " "
                + State.number(entry, "eoLkEmpEvalSubType") + " " + State.number(entry, "eoLkEmpEvalAction"));
        assertEquals(101, State.number(entry, "createdBy"));
    }

    @Test
    public void anEntryIsOpenedCommentedAndShared() {
        openJournal();
        addEntry(0, R.id.addCommendation, "Calmed a rush with great service");
        openRow(0);
        // The decor view's texts gather every text on the detail screen, so the checks below cover
        // the whole screen, line by line.
        String detail = texts(screen().getWindow().getDecorView());
        assertTrue(detail.contains("Maya Chen\nCommendation\nFor Customer Service\n"));
        assertTrue(detail.contains("Praised in person"));

        click(R.id.addComments);
        type(R.id.commentInputView, "Thanked her at the huddle");
        click(R.id.addCommentBttn);
        back();
        // Back on the detail screen the comment tile shows the count 1, and its count view must be
        // laid out at least as wide as its minimum width.
        assertTrue(texts(view(R.id.addComments)).contains("1"));
        TextView count = view(R.id.addComments).findViewById(R.id.fnTileCount);
        assertTrue(count.getWidth() >= count.getMinWidth());
        assertEquals("Thanked her at the huddle", State.text(server.state.list("journalComments").get(0).getAsJsonObject(), "commentText"));

        click(R.id.share);
        // Row 1 of the share list is the chosen recipient, so the stored share lists only key 502.
        shadowOf((ListView) view(R.id.listView)).performItemClick(1);
        click(R.id.submitButton);
        JsonObject share = server.state.list("journalShares").get(0).getAsJsonObject();
        assertEquals("[502]", share.get("recipients").toString());
        // The share points at the entry it was made from.
        assertEquals(State.pk(entry(0)), State.number(share, "empEval"));
        assertTrue(State.text(share, "subject").endsWith("shared the Commendation with you"));
    }

    @Test
    public void anEntryAtASiteWithoutManagersOrSupervisorsIsNotShared() {
        // Every manager and supervisor is moved to site 99, so the entry's site has nobody to
        // share with.
        server.state.list("managersAndSup").forEach(m -> m.getAsJsonObject().addProperty("site", 99));
        openJournal();
        addEntry(0, R.id.addInfo, "Prefers closing shifts");
        openRow(0);
        click(R.id.share);
        assertEquals(string(R.string.no_emp_present), ShadowToast.getTextOfLatestToast());
        // No share request is made when there is nobody to share with.
        assertEquals(0, server.state.requests("EOEmpEval_shareEval").size());
    }

    @Test
    public void aSearchFindsEntriesByTextTypeAndEmployeeAndCountsThem() {
        openJournal();
        // Three entries: two contain "rush", one of them disciplinary, and two belong to the
        // employee in row 1.
        addEntry(0, R.id.addCommendation, "Covered the late rush");
        addEntry(1, R.id.addCommendation, "Covered a double shift");
        addEntry(1, R.id.addDisiplanary, "Late for the rush");
        click(R.id.headerSearch);
        type(R.id.fnSearchText, "rush");
        // Type position 0 is the commendation type here: together with "rush" it leaves only
        // "Covered the late rush".
        choose(R.id.evailTypeList, 0);
        click(R.id.submitButton);
        // The count is shown as the number, two spaces, then the resultFound string.
        assertTrue(texts(screen().getWindow().getDecorView()).contains("1  " + string(R.string.resultFound)));
        assertTrue(rows(R.id.listView).contains("Covered the late rush") && !rows(R.id.listView).contains("Late for the rush"));
        // After going back, the type chosen is kept and the employee is added, with the text
        // cleared. The disciplinary "Late for" of the same employee stays out, which shows the
        // type filter still applies.
        back();
        choose(R.id.employeeList, 1);
        type(R.id.fnSearchText, "");
        click(R.id.submitButton);
        // The second filtered request sends the chosen employee by key as a one-item array.
        assertEquals("[602]", server.state.requests("RIBRedBookBean_getFilteredStaffJournals").get(1).object.get("eoEmpMainArray").toString());
        assertTrue(rows(R.id.listView).contains("Covered a double shift") && !rows(R.id.listView).contains("Late for") && !rows(R.id.listView).contains("late rush"));

        click(R.id.cancelButton);
        // Cancelling shows all three entries again. Splitting on the two openings gives one more
        // piece than matches: "a Covered b Covered c Late for d" splits into 4 pieces, so 4 - 1 =
        // 3.
        assertEquals(3, rows(R.id.listView).split("Covered|Late for").length - 1);
    }

    @Test
    public void filesAttachedWhileAddingAnEntryAndLaterOnItReachTheServer() throws Exception {
        openJournal();
        click(R.id.submitButton);
        click(R.id.employeeBrowser);
        openRow(0);
        click(R.id.addCommendation);
        choose(R.id.selectType, 1);
        choose(R.id.selectAction, 0);
        type(R.id.commentBoxAll, "Spotless health inspection");
        click(R.id.attachFile);
        pickFiles("report.pdf", "photo.jpg");
        // The two files picked while adding show as count 2 on the attach tile.
        assertTrue(texts(view(R.id.attachFile)).contains("2"));
        click(R.id.submitButton);
        click(R.id.okButton);

        // Reopening the entry still shows 2, so the files were stored with it.
        openRow(0);
        assertTrue(texts(view(R.id.attachFile)).contains("2"));
        click(R.id.attachFile);
        // On the entry's files page, submitButton starts another pick, and after going back the
        // count is 3.
        click(R.id.submitButton);
        pickFiles("invoice.txt");
        back();
        assertTrue(texts(view(R.id.attachFile)).contains("3"));
        // heldFiles lists each stored name=content pair followed by a space, in the order the
        // files were picked.
        assertEquals("report.pdf=bytes of report.pdf photo.jpg=bytes of photo.jpg invoice.txt=bytes of invoice.txt ", heldFiles("journalFileDetails"));
    }

    // ---- Helpers

    private void openJournal() {
        login();
        openMenu("MENU_JOURNAL");
    }

    /**
     * Adds an entry of the tile's type for the employee in that row, with the type's first
     * sub-type and action.
     */
    private void addEntry(int employee, int tileId, String text) {
        click(R.id.submitButton);
        click(R.id.employeeBrowser);
        openRow(employee);
        click(tileId);
        choose(R.id.selectType, 0);
        choose(R.id.selectAction, 0);
        type(R.id.commentBoxAll, text);
        click(R.id.submitButton);
        click(R.id.okButton);
    }

    /**
     * Opens the journal's menu entry with the filter, as the dashboard's tiles do.
     */
    private void showTab(String filter) {
        // The menu index is found by scanning the factory's items for MENU_JOURNAL. Without that
        // item the loop runs past the end and get throws IndexOutOfBoundsException.
        List<FNMenuItem> items = FNMenuFactory.factory().menuItems();
        int index = 0;
        while (!items.get(index).getId().equals("MENU_JOURNAL")) {
            index++;
        }
        ((FNMainActivity) screen()).redirectToTab(index, filter);
        settle();
    }

    private JsonObject entry(int position) {
        // Reads the server's journalEntries in their stored order.
        return server.state.list("journalEntries").get(position).getAsJsonObject();
    }

    private void choose(int dropDownId, int position) {
        // Every drop-down here opens the shared fnSelectionList. The row is clicked through
        // Robolectric's shadow and the choice is then confirmed with okButton.
        click(dropDownId);
        shadowOf((ListView) view(R.id.fnSelectionList)).performItemClick(position);
        click(R.id.okButton);
    }
}
