/*
 * A button in the app's theme that can be built either from code or from a layout's attributes.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FNButton extends AppCompatButton {

    public FNButton(Context context) {
        super(context);
    }

    public FNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
