package com.android.foundation.util;

import com.android.foundation.FNDate;

public class FNDateUtil {

    public static FNDate currentDate() {
        return new FNDate();
    }

    /**
     * Reads the server format; empty or unreadable text gives null.
     */
    public static FNDate getDate(String serverDate) {
        try {
            return FNObjectUtil.isEmptyStr(serverDate) ? null : new FNDate(serverDate);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The date a page of the given kind starts on: a monthly page starts on the first of the
     * month, every other kind on the date itself.
     */
    public static FNDate dateForIID(FNDate date, FNEnum dateType) {
        return dateType == FNEnum.MONTHLY ? date.startOfMonth() : date;
    }

    /**
     * A zone such as "(GMT-05:00) America/New_York" gives its id, "America/New_York".
     */
    public static String timeZoneId(String fullTimeZone) {
        if (fullTimeZone == null) {
            return "GMT";
        }
        String id = fullTimeZone.trim();
        int end = id.lastIndexOf(')');
        return end >= 0 ? id.substring(end + 1).trim() : id;
    }

    /**
     * Nothing is cached between calls, so a new zone or format applies at once.
     */
    public static void reset() {
    }
}
