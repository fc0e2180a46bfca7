/*
 * Checks the events calendar by clicking day cells, filling the event form, and reading both the
 * markers on the grid and the events held in server state. Day cells are found through the EODay
 * each grid cell carries as its tag, so a date not on the shown grid fails with an AssertionError.
 * The event helper seeds an event straight into state before a test logs in. Every date is an
 * offset from first, the start of the month the test runs in, so the tests do not depend on a
 * fixed calendar.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;

import com.android.foundation.FNDate;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.entity.EODay;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.State;

/**
 * The events calendar, a day's events, adding, editing and deleting an event, and day notes.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppHarness {

    private static final int OK = com.android.foundation.R.id.okButton;
    /**
     * Start of the current month, taken when the test instance is built. Every date in these tests
     * is counted from it.
     */
    private final FNDate first = new FNDate().startOfMonth();

    /**
     * Scans the grid's child cells for the one whose EODay tag has that business date.
     */
    private View day(FNDate date) {
        GridView grid = view(R.id.calenderGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((EODay) grid.getChildAt(i).getTag()).fnBusiDate().equals(date)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("No day " + date);
    }

    private void clickDay(FNDate date) {
        day(date).performClick();
        settle();
    }

    /**
     * Number of event markers in a day cell, one child view per event shown that day.
     */
    private int dots(FNDate date) {
        return ((ViewGroup) day(date).findViewById(R.id.eventContainer)).getChildCount();
    }


    /**
     * Builds a non-recurring event at site 11 for customer 1, starting on first, attaches event
     * category 301 from state, and stores it in the events list.
     */
    private JsonObject event(String name, String type) {
        JsonObject event = JsonParser.parseString(String.format("{eventName: '%s', eventType: '%s', site: 11, customer: 1,"
                + " startDate: '%s', enddate: '%2$s', frequency: '', isRecurring: false}", name, type, first)).getAsJsonObject();
        event.add("eoAltaEventCategory", server.state.byPk("eventCategories", 301));
        return server.state.add("events", event);
    }

    @Test
    public void aOneOffSiteEventAndAWeeklyCorporateEventShowOnTheCalendarAndInTheDaysList() {
        // A yearly event that ended the day before this year's date shows nothing that day.
        JsonObject yearly = event("Anniversary dinner", "Site");
        // Turns it into a yearly event that starts ten days after first a year earlier and ends
        // nine days after first, so this year's day-10 date falls past its end.
        yearly.addProperty("isRecurring", true);
        yearly.addProperty("frequency", "yearly");
        yearly.addProperty("startDate", first.offSetDay(10).offSetMonth(-12).toServerFormat());
        yearly.addProperty("enddate", first.offSetDay(9).toServerFormat());
        login();
        openMenu("MENU_EVENT");
        // The first event picks the site type explicitly and the Delivery category, with no
        // recurrence.
        clickDay(first);
        click(R.id.addEventButtonLayout);
        click(R.id.siteSelected);
        type(R.id.eventNameBox, "Fish delivery");
        click(R.id.selectCategory);
        pick("Delivery");
        click(R.id.submitButton);
        assertTrue(dialogText().contains("The event was added."));
        click(OK);

        // The second event leaves site unpicked, and it is later stored as Corporate. The switch
        // turns recurrence on, set to weekly with an end date 20 days after first.
        clickDay(first);
        click(R.id.addEventButtonLayout);
        type(R.id.eventNameBox, "Staff meeting");
        click(R.id.selectCategory);
        pick("Meeting");
        click(R.id.fnSwitch);
        click(R.id.recurringTypeSpinner);
        pick("Weekly");
        click(com.android.foundation.R.id.endDateContainer);
        ((CalendarView) view(com.android.foundation.R.id.calendarView)).setDate(first.offSetDay(20).getTime());
        click(com.android.foundation.R.id.done);
        assertTrue(screenText().contains(first.offSetDay(20).toDateSelection()));
        click(R.id.submitButton);
        click(OK);

        assertEquals("Site", State.text(server.state.first("events", e -> !State.flag(e, "isRecurring")), "eventType"));
        JsonObject weekly = server.state.first("events", e -> "weekly".equals(State.text(e, "frequency")));
        assertEquals("Corporate", State.text(weekly, "eventType"));
        // The second create request carries concept 1.
        assertEquals(1, server.state.requests("RIBRedBookBean_createEvent").get(1).number("eoCustConcept"));
        assertEquals("weekly", State.text(weekly, "frequency"));
        assertEquals(first.offSetDay(20).toServerFormat(), State.text(weekly, "enddate"));
        // Worked dates: first shows both events, and day 1 shows neither. Day 14 is two weeks on
        // and before the day-20 end, so the weekly event shows. Day 21 is past that end, and day
        // 10 is the yearly event's date after its end.
        assertEquals(2, dots(first));
        assertEquals(0, dots(first.offSetDay(1)));
        assertEquals(1, dots(first.offSetDay(14)));
        assertEquals(0, dots(first.offSetDay(21)));
        assertEquals(0, dots(first.offSetDay(10)));

        clickDay(first);
        // The day summary counts both events, and the list shows each with its category on the
        // next line.
        assertEquals("2", ((android.widget.TextView) view(R.id.firstSummaryCount)).getText().toString());
        click(R.id.eventsButtonLayout);
        assertTrue(screenText().contains("Fish delivery\nDelivery\n"));
        assertTrue(screenText().contains("Staff meeting\nMeeting\n"));
    }

    @Test
    public void anEventIsEditedAndDeleted() {
        // The seeded event is renamed, which sends exactly one update request. It is then deleted
        // after a confirm, leaving no events stored.
        event("Fish delivery", "Site");
        login();
        openMenu("MENU_EVENT");
        clickDay(first);
        click(R.id.eventsButtonLayout);
        clickRow("Fish delivery");
        type(R.id.eventNameBox, "Fish and ice delivery");
        click(R.id.submitButton);
        assertTrue(dialogText().contains(string(R.string.event_updated)));
        click(OK);
        assertTrue(screenText().contains("Fish and ice delivery"));
        assertEquals(1, server.state.requests("EOSiteEvent_updateObject").size());

        clickRow("Fish and ice delivery");
        click(R.id.cancelButton);
        click(OK);
        assertTrue(dialogText().contains(string(R.string.event_deleted)));
        click(OK);
        assertFalse(screenText().contains("Fish and ice delivery"));
        assertEquals(0, server.state.list("events").size());
    }

    @Test
    public void aDaysNoteIsKeptForThatDay() {
        // Day notes sit behind the second summary panel, whose header shows the picked date.
        login();
        openMenu("MENU_EVENT");
        clickDay(first.offSetDay(2));
        click(R.id.summaryLayout2);
        assertTrue(screenText().contains(first.offSetDay(2).toHeaderFormat()));
        type(R.id.dayNoteInputView, "Freezer repair at 3 pm");
        click(R.id.criricalSwitch);
        // The first try fails for want of a network; the second adds the note once.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network makes the first add fail. The saved NetworkInfo is put back
        // so the retry can reach the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.addNoteBttn);
        click(OK);
        shadowOf(manager).setActiveNetworkInfo(network);
        click(R.id.addNoteBttn);
        // The added note shows its author, and the update request holds a single note.
        assertTrue(screenText().contains("Dana Reyes\n"));
        assertEquals(1, server.state.requests("EOSiteDayNotes_updateNotes").get(0).object.getAsJsonArray("dayNotesArray").size());

        // Reopening the same day shows the note kept. The next day shows the no-notes message
        // instead.
        back();
        clickDay(first.offSetDay(2));
        click(R.id.summaryLayout2);
        assertTrue(screenText().contains("Freezer repair at 3 pm"));
        back();
        clickDay(first.offSetDay(3));
        click(R.id.summaryLayout2);
        assertTrue(screenText().contains(string(R.string.no_notes)));
    }

    @Test
    public void anEmptyDayAndAnIncompleteEventAreRefusedAndTheNextMonthLoads() {
        // A day with no events refuses the list with a toast. The add form then stops first at the
        // empty name and next at the missing category, and no create request is sent.
        login();
        openMenu("MENU_EVENT");
        clickDay(first);
        click(R.id.eventsButtonLayout);
        assertEquals(string(R.string.noEventMsg), ShadowToast.getTextOfLatestToast());

        click(R.id.addEventButtonLayout);
        click(R.id.submitButton);
        assertEquals(string(R.string.eventNameMsg), ShadowToast.getTextOfLatestToast());
        type(R.id.eventNameBox, "Inventory");
        click(R.id.submitButton);
        assertEquals(string(R.string.select_Category), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.requests("RIBRedBookBean_createEvent").size());

        back();
        // The right arrow moves to next month. The latest getAllEvents load starts at
        // next.startOfWeek(0), and the header shows that month.
        click(com.android.foundation.R.id.rightTrangle);
        FNDate next = first.offSetMonth(1);
        java.util.List<replacement.Request> loads = server.state.requests("RIBRedBookBean_getAllEvents");
        assertEquals(next.startOfWeek(0).toServerFormat(), loads.get(loads.size() - 1).string("startDate"));
        assertTrue(screenText().contains(next.toString("MMMM yyyy")));
        // The summary panel brings back the grid, from which the last day of next month is picked
        // and its notes header opened.
        click(R.id.summaryLayout2);
        assertTrue(view(R.id.calenderGrid).isShown());
        clickDay(next.endOfMonth());
        click(R.id.summaryLayout2);
        assertTrue(screenText().contains(next.endOfMonth().toHeaderFormat()));
    }

    @Test
    public void aManagerOnlyReadsCorporateEventsAndAddsSiteEvents() {
        // A manager login hides the corporate choice and preselects site. A seeded corporate event
        // then opens with its name field disabled and its recurrence wheel hidden.
        event("Quarterly review", "Corporate");
        login("sam.ortiz@harbordiner.test", "Shift#4455", "Harbor Diner Group");
        openMenu("MENU_EVENT");
        click(R.id.addEventButtonLayout);
        assertEquals(View.GONE, view(R.id.corpSelected).getVisibility());
        assertTrue(view(R.id.siteSelected).isSelected());

        back();
        clickDay(first);
        click(R.id.eventsButtonLayout);
        clickRow("Quarterly review");
        assertFalse(view(R.id.eventNameBox).isEnabled());
        assertEquals(View.GONE, view(R.id.wheelLayout).getVisibility());
    }
}
