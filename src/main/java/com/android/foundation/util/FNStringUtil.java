package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;

public class FNStringUtil {

    public static String getStringForID(int resId) {
        return FNApplicationHelper.application().getString(resId);
    }

    /**
     * The string with its %s filled by the argument.
     */
    public static String getStringForID(int resId, String argument) {
        return FNApplicationHelper.application().getString(resId, argument);
    }

    /**
     * The string resource of that name; the name itself when there is none.
     */
    public static String getStringForName(String name) {
        int resId = FNApplicationHelper.application().getResources()
                .getIdentifier(name, "string", FNApplicationHelper.application().getPackageName());
        return resId != 0 ? getStringForID(resId) : name;
    }
}
