package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box in the app's theme.
 */
public class FNCheckBox extends AppCompatCheckBox {

    public FNCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
