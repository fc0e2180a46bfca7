package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A text field that offers suggestions from its adapter while the user types.
 */
public class FNAutocompleteTextView extends AppCompatAutoCompleteTextView {

    public FNAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
