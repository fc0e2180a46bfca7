package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An icon drawn as a glyph of text (such as the icon_* strings); it takes the text colour and size.
 */
public class FNFontViewField extends AppCompatTextView {

    public FNFontViewField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
