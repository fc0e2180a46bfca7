package com.android.foundation.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;

import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.ui.base.FNFragment;

/**
 * A calendar for choosing a day. Done hands the day back to the page that opened it, as "date",
 * or as "endDate" when it was opened for an end date.
 */
public class CalenderFragment extends FNFragment {

    private CalendarView calendarView;
    private OnDatePickedListener onDatePickedListener;

    /**
     * Hears the day chosen, before the page that opened the calendar does.
     */
    public interface OnDatePickedListener {
        void onDatePicked(FNDate date, boolean isEndDate);
    }

    public CalenderFragment() {
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_calendar;
    }

    @Override
    protected void loadView() {
        calendarView = findViewById(R.id.calendarView);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        FNDate date = getParcelable("date");
        FNDate maxDate = getParcelable("maxDate");
        if (maxDate != null) {
            calendarView.setMaxDate(maxDate.getTime());
        }
        calendarView.setDate((date != null ? date : currentDate()).getTime());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) ->
                view.setDate(new FNDate(String.format(java.util.Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth)).getTime()));
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.done) {
            FNDate date = new FNDate(calendarView.getDate());
            if (onDatePickedListener != null) {
                onDatePickedListener.onDatePicked(date, getArgsBoolean("isEndDate"));
            }
            Intent result = new Intent();
            result.putExtra(getArgsBoolean("isEndDate") ? "endDate" : "date", date);
            reloadBackScreen(result, null);
        }
    }
}
