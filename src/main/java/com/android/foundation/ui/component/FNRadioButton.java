package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button in the app's theme.
 */
public class FNRadioButton extends AppCompatRadioButton {

    public FNRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
