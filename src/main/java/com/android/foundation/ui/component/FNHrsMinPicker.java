package com.android.foundation.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.android.foundation.R;
import com.android.foundation.util.FNTimeUtil;

import java.util.Locale;

/**
 * A dialog that picks a duration as hours (up to a week's 168) and minutes, starting at a
 * duration written "hours:minutes". OK closes it and calls onConfirmation, where getHours and
 * getMinutes give the choice; Cancel closes it.
 */
public class FNHrsMinPicker extends FNAlertDialog {

    private final String duration;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;

    public FNHrsMinPicker(Context context, String duration) {
        super(context, true, false);
        this.duration = duration;
    }

    @Override
    protected int layoutID() {
        return R.layout.fn_hrs_min_picker;
    }

    @Override
    public void show() {
        show((String) null);
    }

    @Override
    protected void loadBody() {
        int minutes = FNTimeUtil.getMntsFromDurationStr(duration);
        hoursPicker = findViewById(R.id.fnHoursPicker);
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(168);
        hoursPicker.setValue(minutes / 60);
        minutesPicker = findViewById(R.id.fnMinutesPicker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setFormatter(value -> String.format(Locale.ENGLISH, "%02d", value));
        minutesPicker.setValue(minutes % 60);
    }

    /**
     * The hours chosen, e.g. "40".
     */
    public String getHours() {
        return String.valueOf(hoursPicker.getValue());
    }

    /**
     * The minutes chosen, in two digits, e.g. "05".
     */
    public String getMinutes() {
        return String.format(Locale.ENGLISH, "%02d", minutesPicker.getValue());
    }

    /**
     * Either button closes the dialog (callers' onConfirmation does not); a number typed into a
     * wheel is taken first.
     */
    @Override
    public void onClick(View view) {
        hoursPicker.clearFocus();
        minutesPicker.clearFocus();
        dismiss();
        super.onClick(view);
    }
}
