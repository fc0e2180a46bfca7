/*
 * An editable text field in the app's theme that can be built from code or from a layout's
 * attributes.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class FNEditText extends AppCompatEditText {

    public FNEditText(Context context) {
        super(context);
    }

    public FNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
