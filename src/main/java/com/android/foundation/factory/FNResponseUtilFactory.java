package com.android.foundation.factory;

import com.android.foundation.util.FNResponseUtil;

/**
 * Hands out the app's FNResponseUtil, which the application sets at start-up.
 */
public class FNResponseUtilFactory {

    private static FNResponseUtil util = new FNResponseUtil();

    public static FNResponseUtil util() {
        return util;
    }

    public static void setUtil(FNResponseUtil responseUtil) {
        util = responseUtil;
    }
}
