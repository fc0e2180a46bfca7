package com.android.foundation.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Keeps a field's text matching a regular expression, such as "^[a-zA-Z0-9]+$": typed or pasted
 * characters the expression does not allow are dropped, and an edit that still breaks it is undone.
 * An empty field is always allowed. One watcher may serve several fields.
 */
public class PatternTextWatcher implements TextWatcher {

    private final Pattern pattern;
    private String textBefore;
    private int changeStart;
    private int changeCount;
    private boolean correcting;

    public PatternTextWatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        textBefore = text.toString();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        changeStart = start;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (correcting || matches(text)) {
            return;
        }
        // The corrections below call this watcher again, which overwrites the fields.
        String before = textBefore;
        int start = changeStart;
        int end = changeStart + changeCount;
        correcting = true;
        for (int i = end - 1; i >= start; i--) {
            if (!matches(String.valueOf(text.charAt(i)))) {
                text.delete(i, i + 1);
            }
        }
        if (!matches(text)) {
            text.replace(0, text.length(), before);
        }
        correcting = false;
    }

    private boolean matches(CharSequence text) {
        return text.length() == 0 || pattern.matcher(text).matches();
    }
}
