/*
 * Gives text its typeface: each FontType holds a Typeface style, which typeface applies to the
 * system sans-serif family.
 */
package com.android.foundation.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's type faces.
 */
public class FNFontUtil {

    public enum FontType {
        /**
         * FONT_SEMIBOLD maps to Typeface.BOLD, so it shows as ordinary bold.
         */
        FONT_REGULAR(Typeface.NORMAL), FONT_SEMIBOLD(Typeface.BOLD);

        private final int style;

        FontType(int style) {
            this.style = style;
        }
    }

    public static Typeface typeface(Context context, FontType fontType) {
        return Typeface.create(Typeface.SANS_SERIF, fontType.style);
    }
}
