/*
 * Holds a calendar day as a Calendar set to midnight in FNTimeUtil.timeZone(), so dates made from
 * any two moments of one day are equal and hash alike. Each offset or bound method clones the
 * calendar and returns a new FNDate, leaving this one unchanged. Text is read and written through
 * a fresh SimpleDateFormat in that zone, and parcels carry only the milliseconds.
 */
package com.android.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.foundation.util.FNTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day, without a time, in the app's time zone.
 */
public class FNDate implements Parcelable, Comparable<FNDate> {

    public static final String SERVER_FORMAT = "yyyy-MM-dd";
    public static final String DISPLAY_FORMAT = "MM/dd/yyyy";

    private final Calendar calendar;

    public FNDate() {
        this(System.currentTimeMillis());
    }

    /**
     * Zeroing every field below the day lets equals, hashCode and compareTo treat two moments of
     * one day as the same date.
     */
    public FNDate(long time) {
        calendar = Calendar.getInstance(FNTimeUtil.timeZone());
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads the server format, yyyy-MM-dd; a longer value such as a timestamp gives its day.
     */
    public FNDate(String serverDate) {
        this(parse(serverDate));
    }

    /**
     * A string the format cannot read surfaces as an unchecked IllegalArgumentException.
     */
    private static long parse(String serverDate) {
        try {
            return format(SERVER_FORMAT).parse(serverDate).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + serverDate, e);
        }
    }

    /**
     * Each call makes a new formatter, because SimpleDateFormat is not safe to share between
     * threads.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(FNTimeUtil.timeZone());
        return format;
    }

    /**
     * The result passes through the long constructor again, so it is truncated to midnight.
     */
    private FNDate with(int field, int amount) {
        Calendar copy = (Calendar) calendar.clone();
        copy.add(field, amount);
        return new FNDate(copy.getTimeInMillis());
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean after(FNDate date) {
        return compareTo(date) > 0;
    }

    public boolean before(FNDate date) {
        return compareTo(date) < 0;
    }

    @Override
    public int compareTo(FNDate date) {
        return Long.compare(getTime(), date.getTime());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FNDate && ((FNDate) other).getTime() == getTime();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getTime());
    }

    public int dayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 for Sunday to 7 for Saturday.
     */
    public int dayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 1 for January to 12 for December.
     */
    public int monthOfYear() {
        // Calendar.MONTH counts from 0, hence the added 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int year() {
        return calendar.get(Calendar.YEAR);
    }

    public FNDate offSetDay(int days) {
        return with(Calendar.DAY_OF_MONTH, days);
    }

    public FNDate offSetMonth(int months) {
        return with(Calendar.MONTH, months);
    }

    /**
     * The 17th moves back 16 days, to the 1st.
     */
    public FNDate startOfMonth() {
        return offSetDay(1 - dayOfMonth());
    }

    /**
     * Going through the 1st avoids month-length clamping: 2024-02-10 gives 2024-02-01, then
     * 2024-03-01, then 2024-02-29.
     */
    public FNDate endOfMonth() {
        return startOfMonth().offSetMonth(1).offSetDay(-1);
    }

    /**
     * The first day of this date's week; weeks start on Sunday moved on by weekStartOffset days.
     */
    public FNDate startOfWeek(int weekStartOffset) {
        // floorMod keeps both steps in 0 to 6, even for negative offsets. With offset 1, firstDay
        // is Monday (2); a Wednesday (4) moves back 2 days, and a Sunday (1) moves back
        // floorMod(-1, 7) = 6.
        int firstDay = Math.floorMod(weekStartOffset, 7) + 1;
        return offSetDay(-Math.floorMod(dayOfWeek() - firstDay, 7));
    }

    public FNDate endOfWeek(int weekStartOffset) {
        return startOfWeek(weekStartOffset).offSetDay(6);
    }

    public String toString(String pattern) {
        return format(pattern).format(calendar.getTime());
    }

    public String toServerFormat() {
        return toString(SERVER_FORMAT);
    }

    public String dateString() {
        return toString("dd");
    }

    public String monthName() {
        return toString("MMM");
    }

    public String yearAsText() {
        return toString("yyyy");
    }

    public String toDateSelection() {
        return toString(DISPLAY_FORMAT);
    }

    public String toHeaderFormat() {
        return toString("EEE, MMM dd, yyyy");
    }

    @Override
    public String toString() {
        // Returns the server format, so string concatenation gives yyyy-MM-dd.
        return toServerFormat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the milliseconds are written; createFromParcel reads that one long back.
        dest.writeLong(getTime());
    }

    public static final Creator<FNDate> CREATOR = new Creator<FNDate>() {
        @Override
        public FNDate createFromParcel(Parcel source) {
            return new FNDate(source.readLong());
        }

        @Override
        public FNDate[] newArray(int size) {
            return new FNDate[size];
        }
    };
}
