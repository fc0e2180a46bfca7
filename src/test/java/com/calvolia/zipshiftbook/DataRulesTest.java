/*
 * Checks the entity and helper classes on their own, with no server or screens. Each test builds
 * objects from JSON written with single quotes, which json() turns into double quotes before
 * FNGson reads it. It then asserts what those objects compute. Only
 * userRolesAndFormatsDecideAccess touches shared state, by setting the application's logged-in
 * user.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.android.foundation.FNDate;
import com.android.foundation.FNGson;
import com.android.foundation.FNTimestamp;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.util.HWEnums;
import com.calvolia.zipshiftbook.bean.BNEDashBoardData;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.bean.BNEEvent;
import com.calvolia.zipshiftbook.entity.EOContactCategory;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EODayNote;
import com.calvolia.zipshiftbook.entity.EOEvent;
import com.calvolia.zipshiftbook.entity.EOLog;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The rules the data classes hold, on data shaped as the server sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private static <T> T json(Class<T> type, String json) {
        // Every single quote is swapped, so test JSON cannot hold an apostrophe inside a value.
        return FNGson.store().fromJson(type, json.replace('\'', '"'));
    }

    @Test
    public void datesStepByWeeksMonthsAndFormats() {
        FNDate wednesday = new FNDate("2026-12-16");
        // From a Wednesday, startOfWeek(0) goes back three days to Sunday and endOfWeek(0) ends on
        // Saturday. startOfWeek(1) goes back two days to Monday, so the argument picks which day
        // starts the week.
        assertEquals("2026-12-13", wednesday.startOfWeek(0).toServerFormat());
        assertEquals("2026-12-19", wednesday.endOfWeek(0).toServerFormat());
        assertEquals("2026-12-14", wednesday.startOfWeek(1).toServerFormat());
        assertEquals("2026-12-31", wednesday.endOfMonth().toServerFormat());
        assertEquals("2027-01-16", wednesday.offSetMonth(1).toServerFormat());
        // Stepping a month from a 31st into a 28-day February clamps to that month's last day
        // instead of spilling into the next month.
        assertEquals("2026-02-28", new FNDate("2026-01-31").offSetMonth(1).toServerFormat());
        assertTrue(wednesday.before(wednesday.offSetDay(1)) && !wednesday.after(wednesday));
        // An FNDate written to JSON and read back is equal to the original.
        assertEquals(wednesday, FNGson.store().fromJson(FNDate.class, FNGson.store().toJson(wednesday)));

        FNTimestamp time = new FNTimestamp("2026-12-16 14:05:00");
        EODayNote note = new EODayNote();
        note.timestamp = time.toCustomerFormat();
        // A timestamp stored in customer format comes back from getCreatedAt in row format.
        assertEquals(time.toRowFormat(), note.getCreatedAt());
        EODayNote unreadable = new EODayNote();
        unreadable.timestamp = "not a time";
        // Text that is not a time gives an empty string rather than an exception.
        assertEquals("", unreadable.getCreatedAt());
        // Durations are in minutes: 150 reads as 2:30, and parsing 2:30 gives 150 back.
        assertEquals("2:30", FNTimeUtil.getDurationString(150));
        assertEquals(150, FNTimeUtil.getMntsFromDurationStr("2:30"));
    }

    @Test
    public void serverEntitiesReadAndTravelWhole() {
        // The first cust user nests its customer under eoCustomer and the second under customer;
        // eoCustomer() reaches both.
        EOLoginResponse login = json(EOLoginResponse.class, "{'instanceUrl':'http://app/','HWUniqueID':'u1',"
                + "'custUserArray':[{'emailID':'a@b.c','eoCustomer':{'primaryKey':7,'orgName':'Acme'}},"
                + "{'emailID':'a@b.c','customer':{'primaryKey':9,'orgName':'Beta'}}]}");
        // instanceUrl is read into redirectUrl.
        assertEquals("http://app/", login.redirectUrl);
        assertEquals("Beta", login.eoCustUser(9L).eoCustomer().getOrgName());
        // A null key picks the first cust user, while a key that no cust user has makes
        // custUserForCustomer return null.
        assertEquals("Acme", login.eoCustUser(null).eoCustomer().getOrgName());
        assertNull(login.custUserForCustomer(8L));

        EOLog log = json(EOLog.class, "{'primaryKey':3,'textDescription':'Walk-in freezer warm','isCritical':true,"
                + "'busiDate':'2026-12-16','eoLkLogCategory_color':'#ff0000','eoLogTagDetailArray':"
                + "[{'eoSiteTagSetup':{'primaryKey':4,'tagString':'cooler'}}]}");
        // The flat key eoLkLogCategory_color lands in categoryColor, and busiDate parses to an
        // FNDate.
        assertEquals("#ff0000", log.categoryColor);
        assertEquals(new FNDate("2026-12-16"), log.fnBusiDate());
        // fnBusiDate has already been called, so the cached date is filled in before the JSON is
        // written and checked.
        Map<?, ?> written = FNGson.store().fromJson(Map.class, FNGson.store().toJson(log));
        assertFalse("cached dates stay out of the JSON", written.containsKey("fnBusiDate"));

        Bundle bundle = new Bundle();
        bundle.putParcelable("eoLog", log);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back forces the real Parcelable path.
        // setDataPosition(0) rewinds before the read, and the class loader lets EOLog be found
        // when it is unparcelled.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        EOLog copy = read.getParcelable("eoLog");
        assertEquals("Walk-in freezer warm", copy.textDescription);
        // The nested tag array survives the round trip.
        assertEquals("cooler", copy.eoLogTagDetailArray.get(0).tagString());
    }

    @Test
    public void objectMapsLeaveOutUnsetKeysAndPickNamedOnes() {
        EODay day = json(EODay.class, "{'dayNotesArray':[{'primaryKey':5,'note':'Inspector came','isCritical':true,"
                + "'custUserPK':2,'user':'Ann','timestamp':'12/16/2026 09:00 AM'}]}");
        Map<String, Object> note = day.dayNoteMapArray().get(0);
        // The map holds exactly these five keys; user, although present in the JSON, is not among
        // them.
        assertEquals(Arrays.asList("custUserPK", "isCritical", "note", "primaryKey", "timestamp"), sorted(note.keySet()));

        EODayNote fresh = new EODayNote();
        // A new note's primaryKey is left out of objectMap, while -1 is put in.
        assertFalse(fresh.objectMap().containsKey("primaryKey"));
        fresh.primaryKey = -1;
        assertTrue(fresh.objectMap().containsKey("primaryKey"));
        // objectMapForKeys takes keys split by ~. It leaves the -1 key out but keeps 6, as a long.
        assertFalse(fresh.objectMapForKeys("primaryKey~note").containsKey("primaryKey"));
        fresh.primaryKey = 6;
        assertEquals(6L, fresh.objectMapForKeys("primaryKey~note").get("primaryKey"));
    }

    @Test
    public void enumsAreFoundByTheirText() {
        // fromID matches text exactly: lower-case weekly finds WEEKLY, and upper-case finds
        // nothing.
        assertEquals(ZSBEnums.WEEKLY, ZSBEnums.fromID("weekly"));
        assertNull(ZSBEnums.fromID("WEEKLY"));
        EOContactCategory corporate = json(EOContactCategory.class, "{'type':'Corporate'}");
        // ALL matches any type, and Corporate matches CORP but not SITE.
        assertTrue(corporate.isSameType(HWEnums.CORP) && corporate.isSameType(HWEnums.ALL));
        assertFalse(corporate.isSameType(HWEnums.SITE));

        BNEEmpJournal journal = json(BNEEmpJournal.class, "{'eoLkEmpEvalSubTypeArray':["
                + "{'primaryKey':1,'eoAltaEmpEvalType':1,'isActive':true,'textDescription':'Teamwork'},"
                + "{'primaryKey':2,'eoAltaEmpEvalType':1,'isActive':false,'textDescription':'Old'},"
                + "{'primaryKey':3,'eoAltaEmpEvalType':2,'isActive':true,'textDescription':'Late'}]}");
        // Of the two subtypes of type 1, only the active one is returned. A type with no subtypes
        // gives null rather than an empty list.
        assertEquals(1, journal.getEmpEvalSubType(1).size());
        assertNull(journal.getEmpEvalSubType(5));
    }

    @Test
    public void recurringEventsFallOnTheirDays() {
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 31; day++) {
            // Builds one day entry for each day of a 31-day month, with %02d giving two-digit
            // days.
            days.append(day > 1 ? "," : "").append(String.format("{'busiDate':'2026-12-%02d'}", day));
        }
        BNEEvent events = json(BNEEvent.class, "{'dayArray':[" + days + "],'recurringEvents':["
                + "{'eventName':'Inventory','frequency':'weekly','startDate':'2026-12-02','enddate':'2026-12-23'},"
                + "{'eventName':'Payroll','frequency':'monthly','startDate':'2026-10-31','enddate':'2027-12-31'}],"
                + "'oneTimeEvents':[{'eventName':'Party','startDate':'2026-12-18'}]}");
        // A weekly event over three weeks, counting both ends, falls on four days. The monthly
        // event that started on a 31st falls once, in a month that has a 31st.
        assertEquals(4, countDays(events, "Inventory"));
        assertEquals(1, countDays(events, "Payroll"));
        // eventsCountForDate returns the count as text. The one-time event's day gives 1, and a
        // day with no recurring or one-time event gives 0.
        assertEquals("1", events.eventsCountForDate(json(EODay.class, "{'busiDate':'2026-12-18'}")));
        assertEquals("0", events.eventsCountForDate(json(EODay.class, "{'busiDate':'2026-12-30'}")));

        // Dates are taken relative to today so the test holds whichever day it runs.
        String today = new FNDate().toServerFormat();
        BNEDashBoardData dashboard = json(BNEDashBoardData.class, "{'recurringEvents':[{'eventName':'Huddle',"
                + "'frequency':'daily','startDate':'" + today + "','enddate':'" + new FNDate().offSetDay(30).toServerFormat()
                + "'}],'eventsArray':[{'eventName':'Audit','startDate':'" + new FNDate().offSetDay(1).toServerFormat() + "'}]}");
        List<EOEvent> upcoming = dashboard.upcomingEventList();
        // The daily event's 31 days plus the one-time event would give 32 entries, but only 14
        // come back, so upcomingEventList limits what it returns. The first entry is today's, and
        // the first is not later than the last.
        assertEquals(14, upcoming.size());
        assertEquals(today, upcoming.get(0).startDate);
        assertTrue(upcoming.get(0).fnStartDate().compareTo(upcoming.get(13).fnStartDate()) <= 0);
    }

    /**
     * Counts, over every day in dayArray, the events of that name that eventsForDay returns.
     */
    private static int countDays(BNEEvent events, String name) {
        int count = 0;
        for (EODay day : events.dayArray) {
            for (EOEvent event : events.eventsForDay(day)) {
                count += event.eventName.equals(name) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void userRolesAndFormatsDecideAccess() {
        EOCurrentUser owner = json(EOCurrentUser.class, "{'emailID':'o@acme.test','isOwner':true,'isAdmin':true,"
                + "'selectedObjectHash':{'ssPK':2},'sitesForCustApp':[{'primaryKey':1,'title':'North'},"
                + "{'primaryKey':2,'title':'South'}],'defaultFormat':{'timeFormat':'hh:mm a'}}");
        // isOwner with isAdmin maps to ADMIN. ssPK 2 in selectedObjectHash picks the site whose
        // primaryKey is 2, and an hh:mm a format is not military time.
        assertEquals(FNEnum.ADMIN, owner.empType());
        assertEquals("South", owner.selectedSite().title);
        assertFalse(owner.isMillitaryTimeFormat());
        // A formatted ten-digit number passes, while a 19-digit one fails.
        assertTrue(owner.isValidPhoneNumber("(555) 010-2000"));
        assertFalse(owner.isValidPhoneNumber("1234567890123456789"));

        EOEmpMain manager = json(EOEmpMain.class, "{'isManager':true}");
        EOCurrentUser supervisor = json(EOCurrentUser.class, "{'isSupervisor':true,'isCrew':false}");
        // The owner can access a manager but the supervisor cannot. A user JSON with no role flags
        // counts as crew.
        assertTrue(owner.canAccess(manager));
        assertFalse(supervisor.canAccess(manager));
        assertFalse(supervisor.isCrew());
        assertTrue(json(EOCurrentUser.class, "{}").isCrew());
        ((HWApplication) RuntimeEnvironment.getApplication()).setLoggedInUser(owner);
        // The owner is set as the application's logged-in user before canAccesApp is checked.
        assertTrue(owner.canAccesApp());
    }

    @Test
    public void listsSortByKeyWithEmptyValuesLast() {
        List<EOContactCategory> categories = new ArrayList<>(Arrays.asList(
                json(EOContactCategory.class, "{'textDescription':'vendors'}"),
                json(EOContactCategory.class, "{}"),
                json(EOContactCategory.class, "{'textDescription':'Emergency'}")));
        // Ascending order puts a missing value last; a leading minus reverses the order and puts
        // vendors first.
        FNListSort.sort(categories, "textDescription");
        assertEquals("Emergency", categories.get(0).textDescription);
        assertNull(categories.get(2).textDescription);
        FNListSort.sort(categories, "-textDescription");
        assertEquals("vendors", categories.get(0).textDescription);
    }

    private static List<String> sorted(java.util.Collection<String> keys) {
        // The keys are copied into a list first, since a key set cannot be sorted in place.
        List<String> list = new ArrayList<>(keys);
        java.util.Collections.sort(list);
        return list;
    }
}
