package com.calvolia.foundation.util;

import com.android.foundation.util.FNObjectUtil;

public class HWUtil {

    /**
     * "First Last", leaving out a missing part: ("Ann", null) gives "Ann".
     */
    public static String formatName(String firstName, String lastName) {
        return FNObjectUtil.join(" ", new Object[]{trim(firstName), trim(lastName)});
    }

    private static String trim(String value) {
        return value != null ? value.trim() : null;
    }
}
