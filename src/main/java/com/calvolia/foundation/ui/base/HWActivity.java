/*
 * Text helpers for screens: a view's text trimmed, with null text read as empty, plus emptiness
 * checks.
 */
package com.calvolia.foundation.ui.base;

import android.widget.TextView;

import com.android.foundation.ui.base.FNActivity;

/**
 * Base of the company's screens.
 */
public abstract class HWActivity extends FNActivity {

    public HWActivity() {
    }

    public String getTextFromView(TextView view) {
        return view.getText() != null ? view.getText().toString().trim() : "";
    }

    public boolean isEmptyView(TextView view) {
        // Whitespace-only text counts as empty because the text is trimmed first.
        return getTextFromView(view).isEmpty();
    }

    public boolean isEmptyStr(String value) {
        return isEmpty(value);
    }
}
