package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch in the app's theme.
 */
public class FNSwitch extends SwitchCompat {

    public FNSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
