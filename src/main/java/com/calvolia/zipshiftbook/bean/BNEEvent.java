/*
 * Groups calendar events by day for lookup and splits event categories into site and corporate
 * lists. The first eventsForDate call builds a map from server-format date strings to event lists.
 * One-time events go in under their current or start date, and each recurring event is cloned once
 * per matching day of dayArray, with currentDate set to that day. Later calls and the count and
 * day wrappers only read that map, and getEventCategory likewise builds its two lists once and
 * reuses them.
 */
package com.calvolia.zipshiftbook.bean;

import com.calvolia.foundation.HWEntityObject;
import com.calvolia.zipshiftbook.entity.EOAltaEventCategory;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EOEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class BNEEvent
        extends HWEntityObject {

    /**
     * Days that recurring events are expanded onto: a recurring occurrence is only created for a
     * day in this list, while one-time events are added whatever days it holds.
     */
    public ArrayList<EODay> dayArray = new ArrayList<EODay>();
    public String busiDate;

    private ArrayList<EOEvent> oneTimeEvents = new ArrayList<EOEvent>();
    private ArrayList<EOEvent> recurringEvents = new ArrayList<EOEvent>();
    private ArrayList<EOAltaEventCategory> eoAltaEventCategorieArray = new ArrayList<EOAltaEventCategory>();

    /**
     * Date-to-events index, null until the first eventsForDate call builds it; after that the
     * event lists and dayArray are not re-read, so later changes to them do not show up.
     */
    private HashMap<String, ArrayList<EOEvent>> eoEventDataHasMap = null;
    /**
     * Cache for getEventCategory, holding exactly the keys "Site" and "Corporate" once built.
     */
    private HashMap<String, ArrayList<EOAltaEventCategory>> categoryHashOnType;

    /**
     * Returns the size of the day's event list as text, "0" when there are none or the day is
     * null.
     */
    public String eventsCountForDate(EODay day) {
        ArrayList<EOEvent> dayEvents = eventsForDate(day);
        int count = 0;
        if (dayEvents != null) {
            count = dayEvents.size();
        }

        return count + "";
    }

    public ArrayList<EOEvent> eventsForDay(EODay day) {

        if (day != null) {
            return eventsForDate(day);
        }
        return new ArrayList<EOEvent>();
    }

    /**
     * A null day gives a new empty list; a day with events gets the stored map list itself, so
     * changes a caller makes to it stay in the index.
     */
    public ArrayList<EOEvent> eventsForDate(EODay day) {
        if (day == null) {
            return new ArrayList<EOEvent>();
        }

        if (eoEventDataHasMap == null) {
            eoEventDataHasMap = new HashMap<String, ArrayList<EOEvent>>();

            for (EOEvent event : this.oneTimeEvents) {
                addToHashMap(event);
            }

            for (EOEvent event : this.recurringEvents) {

                if (event.isDaily()) {
                    for (EODay eoDay : dayArray) {
                        // The before/after checks keep days from start date to end date inclusive;
                        // only days strictly outside are skipped.
                        if (eoDay.fnBusiDate().before(event.fnStartDate()) ||
                                eoDay.fnBusiDate().after(event.fnEndDate())) {
                            continue;
                        }

                        // Each occurrence is a separate clone whose currentDate becomes its map
                        // key through fnCurrentDate.
                        try {
                            EOEvent eventObj = (EOEvent) event.clone();
                            eventObj.currentDate = eoDay.fnBusiDate().toServerFormat();
                            addToHashMap(eventObj);
                        } catch (CloneNotSupportedException e) {
                        }
                    }
                } else if (event.isWeekly()) {
                    for (EODay eoDay : dayArray) {

                        if (eoDay.fnBusiDate().before(event.fnStartDate()) ||
                                eoDay.fnBusiDate().after(event.fnEndDate())) {
                            continue;
                        }
                        // Weekly events fall on the weekday of their start date: one starting on a
                        // Wednesday appears on every listed Wednesday in range.
                        if (eoDay.fnBusiDate().dayOfWeek() != event.fnStartDate()
                                .dayOfWeek()) {
                            continue;

                        }

                        try {
                            EOEvent eventObj = (EOEvent) event.clone();
                            eventObj.currentDate = eoDay.fnBusiDate().toServerFormat();
                            addToHashMap(eventObj);
                        } catch (CloneNotSupportedException e) {
                        }
                    }
                } else if (event.isMonthly()) {
                    for (EODay eoDay : dayArray) {

                        if (eoDay.fnBusiDate().before(event.fnStartDate()) ||
                                eoDay.fnBusiDate().after(event.fnEndDate())) {
                            continue;
                        }
                        // Monthly events match the start date's day of month, so one starting on
                        // the 31st only appears in listed months that have a 31st.
                        if (eoDay.fnBusiDate().dayOfMonth() != event.fnStartDate()
                                .dayOfMonth()) {
                            continue;

                        }

                        try {
                            EOEvent eventObj = (EOEvent) event.clone();
                            eventObj.currentDate = eoDay.fnBusiDate().toServerFormat();
                            addToHashMap(eventObj);
                        } catch (CloneNotSupportedException e) {
                        }
                    }
                } else if (event.isYearly()) {
                    // A yearly event matches any listed day with the same month and day as its
                    // start date, from its start date to its end date.
                    for (EODay eoDay : dayArray) {

                        if (eoDay.fnBusiDate().monthOfYear() != event.fnStartDate()
                                .monthOfYear()) {
                            continue;

                        }

                        if (eoDay.fnBusiDate().before(event.fnStartDate()) ||
                                eoDay.fnBusiDate().after(event.fnEndDate())) {
                            continue;
                        }
                        if (eoDay.fnBusiDate().dayOfMonth() != event.fnStartDate()
                                .dayOfMonth()) {
                            continue;

                        }

                        try {
                            EOEvent eventObj = (EOEvent) event.clone();
                            eventObj.currentDate = eoDay.fnBusiDate().toServerFormat();
                            addToHashMap(eventObj);
                        } catch (CloneNotSupportedException e) {
                        }
                    }
                }
            }
        }

        // This lookup and addToHashMap both key on toServerFormat, so a day and an event on the
        // same date meet on the same string.
        String keyString = day.fnBusiDate().toServerFormat();
        if (eoEventDataHasMap.containsKey(keyString)) {
            return eoEventDataHasMap.get(keyString);
        }

        return new ArrayList<EOEvent>();

    }

    /**
     * Appends the event to the list for its current date, creating that list the first time a date
     * is seen; an event without currentDate is filed under its start date.
     */
    private void addToHashMap(EOEvent eventObj) {
        if (eoEventDataHasMap.containsKey(eventObj.fnCurrentDate()
                .toServerFormat()) == false) {
            eoEventDataHasMap.put(eventObj.fnCurrentDate().toServerFormat(),
                    new ArrayList<EOEvent>());
        }

        ArrayList<EOEvent> eoEventDataArray = eoEventDataHasMap
                .get(eventObj.fnCurrentDate().toServerFormat());
        eoEventDataArray.add(eventObj);
    }

    /**
     * Inactive categories are left out, "All" ones go in both lists, "Corporate" ones in the
     * corporate list and any other type in the site list. The built lists are cached and returned
     * directly, so later calls see caller changes. Each category's type must be non-null.
     */
    public ArrayList<EOAltaEventCategory> getEventCategory(boolean isCorporate) {
        if (categoryHashOnType == null) {
            categoryHashOnType = new HashMap<String, ArrayList<EOAltaEventCategory>>();
            ArrayList<EOAltaEventCategory> siteArray = new ArrayList<EOAltaEventCategory>();
            categoryHashOnType.put("Site", siteArray);

            ArrayList<EOAltaEventCategory> corpArray = new ArrayList<EOAltaEventCategory>();
            categoryHashOnType.put("Corporate", corpArray);

            for (EOAltaEventCategory event : eoAltaEventCategorieArray) {
                if (!event.isActive) {
                    continue;
                } else if (event.isAll()) {
                    siteArray.add(event);
                    corpArray.add(event);
                } else if (event.isCorp()) {
                    corpArray.add(event);
                } else {
                    siteArray.add(event);
                }
            }

        }

        if (isCorporate) {
            return categoryHashOnType.get("Corporate");
        } else {
            return categoryHashOnType.get("Site");
        }
    }

}
