/*
 * Inflates a country label and a number field into a horizontal row and registers itself as the
 * field's text watcher, so every edit passes through afterTextChanged and format. The phone format
 * is read once, when the view is built, so a user who logs in afterwards gets no formatting in
 * this view. The validation rules come from whichever user is logged in when isValidPhoneNumber is
 * called.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.entity.FNUser;

/**
 * A phone number field. The digits typed are laid out in the logged-in user's phone format, in
 * which each X stands for a digit ("XXX-XXX-XXXX" turns 5551234567 into 555-123-4567; digits beyond
 * the format follow at the end). Before login the digits stay as typed. The number is checked
 * against the user's phone rules.
 */
public class FNCellNumberField extends LinearLayout implements TextWatcher {

    /**
     * Protected so that subclasses can fill and show the country label.
     */
    protected final TextView countryView;
    protected final EditText numberText;
    private final String phoneFormat;
    /**
     * Set while afterTextChanged rewrites the text, because text.replace calls afterTextChanged
     * again on the same thread.
     */
    private boolean isFormatting;

    public FNCellNumberField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.fn_cell_number_field, this);
        countryView = findViewById(R.id.fnCellCountry);
        numberText = findViewById(R.id.fnCellNumberText);
        FNUser user = loggedInUser();
        // Null before login, and afterTextChanged then leaves the text untouched.
        phoneFormat = user != null ? user.phoneNumberFormat() : null;
        numberText.addTextChangedListener(this);
    }

    protected static FNUser loggedInUser() {
        return FNApplicationHelper.application().getLoggedInUser();
    }

    /**
     * The number as shown, without surrounding spaces.
     */
    public String getValue() {
        return numberText.getText().toString().trim();
    }

    public void setValue(String value) {
        numberText.setText(value);
    }

    public boolean isValidPhoneNumber() {
        // Checks the trimmed text with its separators included.
        return loggedInUser().isValidPhoneNumber(getValue());
    }

    public void setReadOnly(boolean isReadOnly) {
        setEnabled(!isReadOnly);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the row does not disable its children, so the number field is disabled next.
        super.setEnabled(enabled);
        numberText.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Ignores the nested call made by the replace below.
        if (isFormatting || phoneFormat == null) {
            return;
        }
        // Drops every non-digit, including separators added earlier, so that "555-12" is formatted
        // again from "55512".
        String formatted = format(text.toString().replaceAll("\\D", ""));
        // Replaces only when the text differs, which stops the nested call and avoids rewriting
        // text that is already in shape.
        if (!formatted.contentEquals(text)) {
            isFormatting = true;
            text.replace(0, text.length(), formatted);
            isFormatting = false;
        }
    }

    /**
     * With "XXX-XXX-XXXX" and "55512", the loop appends 555, then "-", then 1 and 2, and stops
     * when the digits run out, giving "555-12". A literal is added only while digits remain, so
     * "555" stays "555" with no trailing dash.
     */
    private String format(String digits) {
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        for (int i = 0; i < phoneFormat.length() && next < digits.length(); i++) {
            char place = phoneFormat.charAt(i);
            formatted.append(place == 'X' ? digits.charAt(next++) : place);
        }
        // Digits beyond the last X follow with no separator, and no digits at all give an empty
        // string.
        return formatted.append(digits.substring(next)).toString();
    }
}
