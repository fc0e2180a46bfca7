/*
 * A text view whose typeface can be switched at run time to one of the app's font types, with the
 * Typeface looked up by FNFontUtil from the view's own context.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.foundation.util.FNFontUtil;

/**
 * A text view in the app's fonts.
 */
public class FNTextView extends AppCompatTextView {

    public FNTextView(Context context) {
        super(context);
    }

    public FNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a font type rather than a Typeface, unlike the inherited setTypeface it calls.
     */
    public void setTypeFace(FNFontUtil.FontType fontType) {
        setTypeface(FNFontUtil.typeface(getContext(), fontType));
    }
}
