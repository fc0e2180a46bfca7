package com.android.foundation.util;

import com.android.foundation.FNTimestamp;

import java.util.TimeZone;

public class FNTimeUtil {

    private static TimeZone timeZone;

    /**
     * The zone dates and times are shown in: the one set here, or the device's.
     */
    public static TimeZone timeZone() {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * Null goes back to the device's zone.
     */
    public static void setDefaultTimezone(TimeZone zone) {
        timeZone = zone;
    }

    /**
     * Nothing is cached between calls, so a new zone or format applies at once.
     */
    public static void reset() {
    }

    public static FNTimestamp currentTime() {
        return FNTimestamp.currentTime();
    }

    /**
     * Reads the server format; empty or unreadable text gives null.
     */
    public static FNTimestamp getTimestamp(String serverTime) {
        return read(serverTime, FNTimestamp.SERVER_FORMAT);
    }

    /**
     * Reads a time written by FNTimestamp.toCustomerFormat; empty or unreadable text gives null.
     */
    public static FNTimestamp getTimestampForUserFormat(String time) {
        return read(time, FNTimestamp.CUSTOMER_FORMAT);
    }

    private static FNTimestamp read(String time, String pattern) {
        try {
            return FNObjectUtil.isEmptyStr(time) ? null : new FNTimestamp(FNTimestamp.parse(time, pattern));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whole seconds from 'from' to 'to'.
     */
    public static int secondsDifference(FNTimestamp to, FNTimestamp from) {
        return (int) ((to.getTime() - from.getTime()) / 1000);
    }

    /**
     * Minutes as "hours:minutes", e.g. 150 gives "2:30"; null gives "".
     */
    public static String getDurationString(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        return minutes / 60 + ":" + String.format(java.util.Locale.ENGLISH, "%02d", minutes % 60);
    }

    /**
     * The inverse of getDurationString: "2:30" gives 150.
     */
    public static int getMntsFromDurationStr(String duration) {
        String[] parts = duration.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }
}
