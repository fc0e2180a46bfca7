/*
 * Dashboard payload whose main logic merges one-off and recurring events into at most fourteen
 * upcoming entries. upcomingEventList keeps eventsArray as it is. It expands each recurring event
 * over the fourteen dates from twoWeekDateArray, adding a clone for each matching day with its
 * start date moved to that day.
 */
package com.calvolia.zipshiftbook.bean;

import com.android.foundation.FNDate;
import com.android.foundation.sorting.FNListSort;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.zipshiftbook.entity.EOEvent;

import java.util.ArrayList;

public class BNEDashBoardData extends HWEntityObject {

	public BNEChartData bneChartData;

	public int noOfContacts;

	public int weekStartOffset;

	public BNELogs bneLogs;

	public int numOfUnReadMsgs;
	
	public boolean enableEmailFlag;

	private ArrayList<EOEvent> recurringEvents = new ArrayList<EOEvent>();

	private ArrayList<EOEvent> eventsArray = new ArrayList<EOEvent>();

	public BNEDashBoardData() {
	}


	/**
	 * Every eventsArray entry is kept without a date check. A window date matches a recurring
	 * event when it lies between the event's start and end dates, inclusive. Weekly events must
	 * also share the start date's weekday, monthly its day of month, and yearly its month and day.
	 * A clone that fails is skipped silently. After sorting by fnStartDate, only the first 14
	 * entries are returned: a daily event covering the whole window yields 14 clones, so any
	 * one-off event pushes the list past 14 and the latest entry is cut.
	 */
	public ArrayList<EOEvent> upcomingEventList() {
		ArrayList<EOEvent> upcoming = new ArrayList<EOEvent>();
		upcoming.addAll(eventsArray);
		if (recurringEvents.size() > 0) {
			ArrayList<FNDate> weekDate = twoWeekDateArray();
			for (EOEvent event : recurringEvents) {
				if (event.isDaily()) {
					for (FNDate fnDate : weekDate) {
						if (!fnDate.before(event.fnStartDate()) && !fnDate.after(event.fnEndDate())) {
							try {
								// Cloning leaves the stored recurring event unchanged while each
								// copy gets its own start date.
								EOEvent eo = (EOEvent) event.clone();
								eo.setStartDate(fnDate.toServerFormat());
								upcoming.add(eo);
							} catch (CloneNotSupportedException e) {
							}
						}
					}
				} else if (event.isWeekly()) {
					for (FNDate fnDate : weekDate) {
						if (!fnDate.before(event.fnStartDate()) && !fnDate.after(event.fnEndDate())) {
							if (fnDate.dayOfWeek() != event.fnStartDate().dayOfWeek()) continue;
							try {
								EOEvent eo = (EOEvent) event.clone();
								eo.setStartDate(fnDate.toServerFormat());
								upcoming.add(eo);
							} catch (CloneNotSupportedException e) {
							}
						}
					}
				}

				else if (event.isMonthly()) {
					for (FNDate fnDate : weekDate) {
						if (!fnDate.before(event.fnStartDate()) && !fnDate.after(event.fnEndDate())) {
							if (fnDate.dayOfMonth() != event.fnStartDate().dayOfMonth()) continue;
							try {
								EOEvent eo = (EOEvent) event.clone();
								eo.setStartDate(fnDate.toServerFormat());
								upcoming.add(eo);
							} catch (CloneNotSupportedException e) {
							}
						}
					}

				} else if (event.isYearly()) {
					for (FNDate fnDate : weekDate) {
						// Bounds are inclusive at both ends, as for the other kinds.
						if (fnDate.monthOfYear() != event.fnStartDate().monthOfYear()) continue;
						if (fnDate.before(event.fnStartDate()) || fnDate.after(event.fnEndDate())) continue;
						if (fnDate.dayOfMonth() != event.fnStartDate().dayOfMonth()) continue;
						try {
							EOEvent eo = (EOEvent) event.clone();
							eo.setStartDate(fnDate.toServerFormat());
							upcoming.add(eo);
						} catch (CloneNotSupportedException e) {
						}
					}
				}
			}
		}
		FNListSort.sort(upcoming, "fnStartDate");
		// A copy of the sublist is returned so the result does not depend on the longer list.
		if (upcoming.size() > 14) return new ArrayList<EOEvent>(upcoming.subList(0, 14));
		return upcoming;
	}

	/**
	 * Fourteen dates, currentDate() offset by 0 through 13 days, so a weekly event matches at most
	 * twice and a monthly or yearly one at most once.
	 */
	public ArrayList<FNDate> twoWeekDateArray() {
		ArrayList<FNDate> fnDates = new ArrayList<FNDate>();
		for (int i = 0; i < 14; i++)
			fnDates.add(currentDate().offSetDay(i));

		return fnDates;
	}
}
