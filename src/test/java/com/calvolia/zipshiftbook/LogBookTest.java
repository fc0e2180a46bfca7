/*
 * Drives the log book screens and checks their effect on the stored logs, tags, comments, shares
 * and files. Most tests start from openNotes, which logs in and opens the day's notes list. They
 * then add logs through addLog, which walks the add page: category, text, critical switch, tags,
 * submit and confirm. Day navigation is checked through the requests recorded in server state,
 * such as the busiDate of the latest getLogsForDate load. One test edits stored records behind the
 * screen and reloads the day to show how the detail page treats a log by another author.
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

import com.android.foundation.FNDate;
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

import replacement.Request;
import replacement.State;

/**
 * The log book: a day's logs, adding a log with tags, a log's detail and searching logs.
 */
@RunWith(RobolectricTestRunner.class)
public class LogBookTest extends AppHarness {

    @Test
    public void theDaysLogsStepBetweenDaysAndCustomerExperienceStaysOutOfTheFuture() {
        // Opening notes loads today, and the left arrow loads yesterday and shows its header.
        openNotes();
        String today = new FNDate().toServerFormat();
        assertEquals(today, lastDay());
        click(R.id.leftTrangle);
        assertEquals(new FNDate().offSetDay(-1).toServerFormat(), lastDay());
        assertTrue(texts(screen().getWindow().getDecorView()).contains(new FNDate().offSetDay(-1).toHeaderFormat()));
        back();
        // On the customer experience page the right arrow is refused with a toast and sends no new
        // load, as the unchanged request count shows.
        click(R.id.custExpDetail);
        int loads = server.state.requests("RIBRedBookBean_getLogsForDate").size();
        click(R.id.rightTrangle);
        assertEquals(string(R.string.no_future_navigation), ShadowToast.getTextOfLatestToast());
        assertEquals(loads, server.state.requests("RIBRedBookBean_getLogsForDate").size());
    }

    @Test
    public void aLogWithACategoryTextCriticalFlagAndTwoTagsShowsInTheDaysListAndKeepsThemWhenOneIsAdded() {
        openNotes();
        // The first submit opens the add page. The second, with no category chosen, is refused.
        click(R.id.submitButton);
        click(R.id.submitButton);
        assertEquals(string(R.string.select_Category), ShadowToast.getTextOfLatestToast());
        back();
        // Two tags give two stored tag details, and the third site tag holds the new Freezer text.
        addLog("Walk-in freezer door sticks", true, "Kitchen", "Freezer");
        assertTrue(rows(R.id.listView).contains("Walk-in freezer door sticks"));
        JsonObject log = server.state.list("logs").get(0).getAsJsonObject();
        assertTrue(State.flag(log, "isCritical"));
        assertEquals(301, State.number(log, "eoLkLogCategory"));
        assertEquals(2, server.state.list("logTagDetails").size());
        assertEquals("Freezer", State.text(server.state.list("siteTags").get(2).getAsJsonObject(), "tagString"));
        // Adding a tag from the log's detail brings the count to three, so the first two are kept.
        openRow(0);
        click(R.id.addTag);
        type(R.id.addItemEditText, "Safety");
        click(R.id.addMoreBttn);
        back();
        assertEquals(3, server.state.list("logTagDetails").size());
    }

    @Test
    public void aLogIsTurnedNonCriticalCommentedSharedAndDeleted() {
        openNotes();
        addLog("Grease trap overflow", true);
        openRow(0);
        // Turning off critical asks first. After OK the detail reads non-critical and the stored
        // flag is false.
        toggle(R.id.criticalSwitch);
        click(R.id.okButton);
        assertEquals(string(R.string.non_critical), this.<TextView>view(R.id.criticalTextView).getText().toString());
        assertFalse(State.flag(server.state.list("logs").get(0).getAsJsonObject(), "isCritical"));

        // An empty comment is refused. A typed one appears in the list, and the comment button
        // then shows a count of 1.
        click(R.id.addComments);
        click(R.id.addCommentBttn);
        assertEquals(string(R.string.enterComment), ShadowToast.getTextOfLatestToast());
        type(R.id.commentInputView, "Plumber booked for 7am");
        click(R.id.addCommentBttn);
        assertTrue(rows(R.id.commentList).contains("Plumber booked for 7am"));
        back();
        assertTrue(texts(view(R.id.addComments)).contains("1"));

        // Sharing with the first listed employee stores one share addressed to 501, with a subject
        // mentioning shared.
        click(R.id.share);
        shadowOf((ListView) view(R.id.listView)).performItemClick(0);
        click(R.id.submitButton);
        JsonObject share = server.state.list("logShares").get(0).getAsJsonObject();
        assertEquals("[501]", share.get("recipients").toString());
        assertTrue(State.text(share, "subject").contains("shared"));

        // Delete asks first. After OK no logs remain and the day list is empty.
        click(R.id.cancelButton);
        click(R.id.okButton);
        assertEquals(0, server.state.list("logs").size());
        assertEquals("", rows(R.id.listView));
    }

    @Test
    public void aSearchFindsLogsByTextAndCriticalFlagAndCountsThem() {
        // Both logs contain freezer, matched although the search term is lower case, but only one
        // is critical. With the critical filter on, the count reads 1 and only that log lists.
        openNotes();
        addLog("Freezer alarm at close", true);
        addLog("Freezer restocked", false);
        click(R.id.headerSearch);
        type(R.id.searchBar, "freezer");
        toggle(R.id.isCritical);
        click(R.id.submitButton);
        assertTrue(texts(screen().getWindow().getDecorView()).contains("1 " + string(R.string.resultFound)));
        assertTrue(rows(R.id.listView).contains("Freezer alarm at close"));
        assertFalse(rows(R.id.listView).contains("restocked"));
    }

    @Test
    public void aLogByAnotherAuthorAtASiteWithoutManagersCannotBeDeletedSharedOrTaggedTwice() {
        // The owner logs into the second site.
        login(OWNER_EMAIL, OWNER_PASSWORD, "Lakeside Cafe");
        openMenu("MENU_LOGS");
        click(R.id.notesDetail);
        addLog("Ice machine leaking", false, "Bar");
        JsonObject log = server.state.list("logs").get(0).getAsJsonObject();
        // Someone else wrote it, with a tag the site has since moved elsewhere.
        log.addProperty("createdBy", 999);
        server.state.list("siteTags").forEach(t -> t.getAsJsonObject().addProperty("site", 99));
        // Stepping back and forward a day reloads the list, so the stored edits show on the
        // detail.
        click(R.id.leftTrangle);
        click(R.id.rightTrangle);
        openRow(0);
        // Delete is hidden for another author's log, and share is refused when there is no
        // employee to share with.
        assertEquals(View.GONE, view(R.id.cancelButton).getVisibility());
        click(R.id.share);
        assertEquals(string(R.string.no_emp_present), ShadowToast.getTextOfLatestToast());
        click(R.id.addTag);
        type(R.id.addItemEditText, "Bar");
        click(R.id.addMoreBttn);
        // Adding the tag name the log already has is refused, so the only add-tag request is the
        // one made while creating the log.
        assertEquals(string(R.string.tag_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.requests("RIBRedBookBean_addTagForSite").size());
    }

    @Test
    public void filesAttachedWhileAddingALogShowOnItAndOneMoreIsAddedAndOneRemoved() throws Exception {
        // Two files are picked on the add page and shown as a count of 2.
        openNotes();
        click(R.id.submitButton);
        click(R.id.selectCategory);
        shadowOf((ListView) view(R.id.fnSelectionList)).performItemClick(1);
        click(R.id.okButton);
        type(R.id.addTextBox, "Hood inspection report");
        click(R.id.attachFile);
        pickFiles("report.pdf", "photo.jpg");
        assertTrue(texts(view(R.id.attachFile)).contains("2"));
        click(R.id.submitButton);
        click(R.id.okButton);

        // The detail keeps both files in the order picked.
        openRow(0);
        assertTrue(texts(view(R.id.attachFile)).contains("2"));
        click(R.id.attachFile);
        assertTrue(rows(R.id.listView).matches("(?s)report.pdf.*photo.jpg.*"));
        click(R.id.submitButton);
        // One more file is added and the first row's delete icon, reached through the adapter, is
        // confirmed. That leaves photo then invoice, still a count of 2.
        pickFiles("invoice.txt");
        ListView list = view(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteTag).performClick();
        click(R.id.okButton);
        assertTrue(rows(R.id.listView).matches("(?s)photo.jpg.*invoice.txt.*"));
        back();
        assertTrue(texts(view(R.id.attachFile)).contains("2"));

        // The stored file details hold exactly those two names with their bytes.
        assertEquals("photo.jpg=bytes of photo.jpg invoice.txt=bytes of invoice.txt ", heldFiles("logFileDetails"));
    }

    // ---- Helpers

    private void openNotes() {
        // Logs in, opens the log menu and then the notes list that most tests start from.
        login();
        openMenu("MENU_LOGS");
        click(R.id.notesDetail);
    }

    /**
     * Adds a log in the first category through the add page, with new or existing tags.
     */
    protected void addLog(String text, boolean critical, String... tags) {
        // From the notes list, this submit opens the add page.
        click(R.id.submitButton);
        click(R.id.selectCategory);
        shadowOf((ListView) view(R.id.fnSelectionList)).performItemClick(0);
        click(R.id.okButton);
        type(R.id.addTextBox, text);
        if (critical) {
            toggle(R.id.criricalSwitch);
        }
        // The tag page opens only when tags are given, and back returns to the add form with them
        // attached.
        if (tags.length > 0) {
            click(R.id.addTag);
            for (String tag : tags) {
                type(R.id.addItemEditText, tag);
                click(R.id.addMoreBttn);
            }
            back();
        }
        // Submit saves the log, and OK closes the result dialog.
        click(R.id.submitButton);
        click(R.id.okButton);
    }

    /**
     * Clicks the inner switch of a wrapped switch and lets the UI settle so the listener's effects
     * show.
     */
    protected void toggle(int switchId) {
        view(switchId).findViewById(R.id.fnSwitch).performClick();
        settle();
    }

    /**
     * busiDate of the latest day-load request, that is, the day the list last loaded.
     */
    private String lastDay() {
        List<Request> loads = server.state.requests("RIBRedBookBean_getLogsForDate");
        return loads.get(loads.size() - 1).string("busiDate");
    }
}
