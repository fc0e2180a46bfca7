package com.android.foundation.util;

import android.graphics.Color;

public class FNConstants {

    /**
     * Text colour of secondary lines.
     */
    public static int lightBlackColor = Color.rgb(0x55, 0x55, 0x55);
}
