/*
 * Keeps each date together with the text view that shows it, and the setters keep each pair in
 * step. A tap on either container builds a CalenderFragment with that date, maxDate and which end
 * it is, targets it at the host fragment and hands it to the host activity's updateEditFragment.
 * The picked date comes back through the listener to the matching setter. Taps do nothing until
 * setFragment is called, or while the view is read-only.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.CalenderFragment;

/**
 * A start date and an optional end date; tapping one opens the calendar over the page. The chosen
 * day shows here and goes to the page as "date" (start) or "endDate" (end).
 */
public class FNDateTimePicker extends LinearLayout {

    private final TextView startDateView;
    private final TextView endDateView;
    /**
     * Null until setFragment is called, and openCalendar returns early while it is null.
     */
    private FNFragment fragment;
    private FNDate startDate;
    private FNDate endDate;
    private FNDate maxDate;
    private boolean isReadOnly;

    public FNDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.fn_date_time_picker, this, true);
        startDateView = findViewById(R.id.startDate);
        endDateView = findViewById(R.id.endDate);
        // The lambdas read startDate and endDate at tap time, so the calendar opens on the latest
        // value.
        findViewById(R.id.startDateContainer).setOnClickListener(v -> openCalendar(startDate, false));
        findViewById(R.id.endDateContainer).setOnClickListener(v -> openCalendar(endDate, true));
    }

    public void setFragment(FNFragment fragment) {
        this.fragment = fragment;
    }

    public void setStartDate(FNDate date) {
        startDate = date;
        // A null date clears the text.
        startDateView.setText(date != null ? date.toDateSelection() : null);
    }

    public void setEndDate(FNDate date) {
        endDate = date;
        endDateView.setText(date != null ? date.toDateSelection() : null);
    }

    /**
     * The latest day the calendar offers.
     */
    public void setMaxDate(FNDate date) {
        maxDate = date;
    }

    public void setIsReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    /**
     * Changes only visibility, and endDate is kept while the container is hidden.
     */
    public void showEndDate() {
        findViewById(R.id.endDateContainer).setVisibility(View.VISIBLE);
    }

    public void hideEndDate() {
        findViewById(R.id.endDateContainer).setVisibility(View.GONE);
    }

    private void openCalendar(FNDate date, boolean isEndDate) {
        if (isReadOnly || fragment == null) {
            return;
        }
        CalenderFragment calendar = new CalenderFragment();
        Bundle args = new Bundle();
        // The date may be null when none has been set yet.
        args.putParcelable("date", date);
        args.putParcelable("maxDate", maxDate);
        args.putBoolean("isEndDate", isEndDate);
        calendar.setTargetFragment(fragment, 0);
        // isEnd, as reported by the calendar, chooses which date and view are updated.
        calendar.setOnDatePickedListener((picked, isEnd) -> {
            if (isEnd) {
                setEndDate(picked);
            } else {
                setStartDate(picked);
            }
        });
        fragment.getHostActivity().updateEditFragment(calendar, args);
    }
}
