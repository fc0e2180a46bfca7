/*
 * Wraps raw epoch milliseconds, which unlike FNDate are not truncated to any day. It formats and
 * parses them through a new SimpleDateFormat per call in FNTimeUtil.timeZone(). The server format
 * has no zone and no milliseconds, so a value written and read back keeps only its seconds:
 * 12:00:00.750 returns as 12:00:00.000 and no longer equals the original.
 */
package com.android.foundation;

import com.android.foundation.util.FNTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment in time, shown in the app's time zone.
 */
public class FNTimestamp implements Comparable<FNTimestamp> {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * MM/dd/yyyy with a 12-hour clock and an AM/PM marker; toRowFormat and toCustomerFormat both
     * use it.
     */
    public static final String CUSTOMER_FORMAT = FNDate.DISPLAY_FORMAT + " hh:mm a";

    private final long time;

    public FNTimestamp(long time) {
        this.time = time;
    }

    public FNTimestamp(String serverTime) {
        this(parse(serverTime, SERVER_FORMAT));
    }

    /**
     * Any pattern may be given; text it cannot read becomes an IllegalArgumentException.
     */
    public static long parse(String value, String pattern) {
        try {
            return format(pattern).parse(value).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a time: " + value, e);
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(FNTimeUtil.timeZone());
        return format;
    }

    public static FNTimestamp currentTime() {
        return new FNTimestamp(System.currentTimeMillis());
    }

    public long getTime() {
        return time;
    }

    @Override
    public int compareTo(FNTimestamp other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FNTimestamp && ((FNTimestamp) other).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    /**
     * The day this moment falls on.
     */
    public FNDate busiDate() {
        // FNDate truncates in the same zone, so 23:30 local time stays on its own day.
        return new FNDate(time);
    }

    public String toString(String pattern) {
        return format(pattern).format(new Date(time));
    }

    public String toServerFormat() {
        return toString(SERVER_FORMAT);
    }

    public String timeString() {
        return toString("hh:mm a");
    }

    public String toDateFormat() {
        return toString(FNDate.DISPLAY_FORMAT);
    }

    public String toRowFormat() {
        return toString(CUSTOMER_FORMAT);
    }

    public String toCustomerFormat() {
        return toString(CUSTOMER_FORMAT);
    }

    @Override
    public String toString() {
        // Returns the server format, so string concatenation shows yyyy-MM-dd HH:mm:ss.
        return toServerFormat();
    }
}
