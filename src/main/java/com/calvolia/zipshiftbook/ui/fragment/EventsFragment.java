/*
 * Draws a month calendar grid with up to three event dots per day, highlights the chosen day and
 * shows its event count. loadView finds the views, adds a monthly date range control and calls
 * loadData, which draws placeholder days until the event bean arrives. getRequest fetches events
 * for whole weeks around the selected month, and onServerCommunicationComplete stores the bean,
 * resets the selection and builds the grid from its days. Grid height is saved in shared
 * preferences, measured once after layout through gridView.post, and divided into week rows. The
 * buttons open the event list, add-event or notes screens for the day that setSelection tagged on
 * them.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEvent;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EOEvent;

import java.util.ArrayList;

/**
 * Screen fragment for Events
 */

public class EventsFragment extends HWFragment {

    private GridView gridView;
    private FNDate selectedDate;
    private BNEEvent bneEvent;
    private View previousClickedItem;
    private View addEventButtonLayout;
    private View eventsButtonLayout ;
    private FNTextView eventCountView;
    /**
     * Used only until calculateItemHeight sets a value derived from the saved grid height.
     */
    private int itemHeight = 120; //Grid item height

    public EventsFragment() {
        // Starting from today lets loadDefaultCalender draw a month before any request has run.
        selectedDate = currentDate();
    }

    @Override
    protected void loadView() {

        gridView = (GridView) findViewById(R.id.calenderGrid);
        // With no saved height the grid has not been measured yet; the posted task runs after
        // layout, stores the real height and draws again. The loadData call at the end of this
        // method still runs first, with a height of 0.
        if (getGridHeight()==0) gridView.post(() -> {
            updateGridHeight(gridView.getHeight());
            loadData();
        });

        LinearLayout linearLayout = (LinearLayout) findViewById(com.android.foundation.R.id.dateCompContainer);
        addDateRangeComp(linearLayout, FNStringUtil.getStringForID(R.string.MENU_EVENT), true);

        enablePullToRefresh();
        eventsButtonLayout = (findViewById(R.id.eventsButtonLayout));
        addEventButtonLayout = findViewById(R.id.addEventButtonLayout);
        eventCountView = (FNTextView) findViewById(R.id.firstSummaryCount);

        loadData();
    }

    @Override
    protected void setClickListeners() {
        eventsButtonLayout.setOnClickListener(this);
        addEventButtonLayout.setOnClickListener(this);
        findViewById(R.id.summaryLayout2).setOnClickListener(this);
    }

    @Override
    public FNEnum getDateTypeIID() {
        // The monthly date type also picks which saved user date getSelectedDay reads.
        return FNEnum.MONTHLY;
    }

    /** Loading default calender or calender
     *  => If bneEvent not loaded, will load default calender.
     */
    private void loadData() {
        if (bneEvent != null) {
            buildCalender();
        } else {
            loadDefaultCalender();
        }
    }

    /**
     * To Get Events List for Calender rendering
     * @return FNHttpRequest request
     */
    @Override
    public FNHttpRequest getRequest() {
        // Refreshes the month from the date control before building the range, so a request
        // follows the user's current choice.
        selectedDate = getSelectedDate();
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_getAllEvents", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("RIBRedBookBean_getAllEvents"));
        // The range is widened to whole weeks at both ends, the same span loadDefaultCalender
        // fills, so leading and trailing days of other months get data too.
        request.addToQueryParamHash("startDate", selectedDate.startOfMonth().startOfWeek(0).toServerFormat());
        request.addToQueryParamHash("endDate", selectedDate.endOfMonth().endOfWeek(0).toServerFormat());
        request.setResultEntityType(BNEEvent.class);

        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
        bneEvent = httpResponse.resultObject();
        // With a null view only the count and the button tags are updated; clearing
        // previousClickedItem makes getSelectedDay fall back to its default day.
        setSelection(null, null);
        previousClickedItem = null;
        if (getGridHeight()==0) gridView.post(() -> {
            updateGridHeight(gridView.getHeight());
            buildCalender();
        });
        else
            buildCalender();
    }

    /**
     * To calculate dynamic height for each row
     * @param dateGridCount Calender item count.
     */
    private void calculateItemHeight(int dateGridCount) {
        // Rows are whole weeks, so the cell count divided by 7 gives the row count. For example 35
        // cells and a saved height of 600 give 600 / 5 = 120 per row; integer division drops any
        // remainder.
        itemHeight =  getGridHeight()/ (dateGridCount/ 7);
    }

    /**
     * building calender
     */
    private void buildCalender() {
        // Uses the number of days the server returned to size the rows.
        calculateItemHeight(bneEvent.dayArray.size());
        gridView.setAdapter(setListAdapter(bneEvent.dayArray, R.layout.event_grid_item));
    }

    /**
     * Load default calender when bneEvents not loaded
     */
    private void loadDefaultCalender() {
        // Builds one EODay per date from the first to the last day of the widened range,
        // inclusive.
        ArrayList dateArray = new ArrayList();
        FNDate fromDate = selectedDate.startOfMonth().startOfWeek(0);
        FNDate toDate = selectedDate.endOfMonth().endOfWeek(0);
        int count = 0;
        while (!fromDate.offSetDay(count).after(toDate)) {
            EODay eoDay = new EODay();
            eoDay.setDate(fromDate.offSetDay(count));
            dateArray.add(eoDay);
            count++;
        }
        // After the loop count equals the number of days; adding one does not change the row count
        // for whole weeks, e.g. 35 becomes 36 and 36 / 7 is still 5.
        count++;
        calculateItemHeight(count);
        gridView.setAdapter(setListAdapter(dateArray, R.layout.event_grid_item));
    }

    /**
     * To fill a date view in calender and also fill individual event icons for particular day(first three icons)
     * and highlighting a current day view
     * @param dateRow Calender  item view.
     * @param dateObj EODay  model.
     */
    @Override
    public void createRow(View dateRow, Object dateObj) {
        EODay eoDay = (EODay) dateObj;
        dateRow.setTag(eoDay);
        FNTextView dateView = (FNTextView) dateRow.findViewById(com.calvolia.foundation.R.id.dateView);
        dateView.setText(String.valueOf(eoDay.fnBusiDate().dayOfMonth()));
        LinearLayout eventLayout = (LinearLayout) dateRow.findViewById(R.id.eventContainer);
        // Clears dots left from an earlier binding of this view so they don't stack up.
        eventLayout.removeAllViews();
        LinearLayout itemParentView  = (LinearLayout) dateRow.findViewById(R.id.itemParentView);
        itemParentView.setBackgroundColor(Color.WHITE);
        // Background and height are reset on each bind because a view may keep the highlight or
        // size from its previous day.
        itemParentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        // Days outside the selected month are greyed, both background and number.
        if (eoDay.fnBusiDate().before(selectedDate.startOfMonth()) || eoDay.fnBusiDate().after(selectedDate.endOfMonth())) {
            dateRow.findViewById(R.id.itemParentView).setBackgroundColor(FNUIUtil.getColor(getContext(), com.android.foundation.R.color.gray4));
            ((FNTextView)dateRow.findViewById(com.calvolia.foundation.R.id.dateView)).setTextColor(FNUIUtil.getColor(getContext(), com.android.foundation.R.color.gray5));
        }
        // Without a bean only dates and month shading are drawn; no highlight, dots or click
        // handling are set.
        if (bneEvent == null) return;

        FNDate currentDate = currentDate();
        // Today gets a green cell and a circled number; when the default selected day is today,
        // the count is set without a view so no blue highlight replaces the green.
        if (currentDate.equals(eoDay.fnBusiDate())) {
            dateRow.findViewById(R.id.itemParentView).setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), com.android.foundation.R.color.lightGreen));
            FNTextView tv = (FNTextView)dateRow.findViewById(com.calvolia.foundation.R.id.dateView);
            tv.setTextColor(FNUIUtil.getColor(android.R.color.white));
            tv.setBackground(FNUIUtil.getDrawable(R.drawable.circle_selected_date));
            if (getSelectedDay().fnBusiDate().equals(currentDate))
                setSelection(null, eoDay);
        } else if (getSelectedDay()!=null && eoDay.fnBusiDate().equals(getSelectedDay().fnBusiDate())) {
            setSelection(dateRow, eoDay);
        }

        // At most three dots are shown: the loop stops once the container holds three children.
        // For example, five events on a day give three dots.
        for (EOEvent event : bneEvent.eventsForDay(eoDay)) {
            View eventView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.event_img, eventLayout, false);
            FNImageView eventImg = (FNImageView) eventView.findViewById(R.id.eventImg);
            // An event without a colour keeps the dot layout's own look.
            if (event.color != null) {
                FNUIUtil.setBackgroundOval(eventImg, Color.parseColor(event.color), Color.parseColor(event.color));
            }
            eventLayout.addView(eventView);
            if (eventLayout.getChildCount() >=3) {
                break;
            }
        }

        // Each cell has its own listener that selects it directly; cell taps don't go through
        // execute.
        dateRow.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                setSelection(view, eoDay);
            }
        });
    }

    /**
     * to highlight the clicked view
     * @param view Clicked View
     */
    private void changeSelection(View view) {
        // The cell selected before is restored first: grey if outside the month, white if inside
        // unless it is today, which keeps its green.
        FNDate currentDate = currentDate();
        if (previousClickedItem != null) {
           LinearLayout itemParentView = (LinearLayout) previousClickedItem.findViewById(R.id.itemParentView);

            EODay eoDay = (EODay)previousClickedItem.getTag();
            if (eoDay.fnBusiDate().before(selectedDate.startOfMonth()) || eoDay.fnBusiDate().after(selectedDate.endOfMonth())) {
                previousClickedItem.findViewById(R.id.itemParentView).setBackgroundColor(FNUIUtil.getColor(com.android.foundation.R.color.gray4));
                ((FNTextView)previousClickedItem.findViewById(com.calvolia.foundation.R.id.dateView)).setTextColor(FNUIUtil.getColor(com.android.foundation.R.color.gray5));
            } else {
                if (!currentDate.equals(eoDay.fnBusiDate()))itemParentView.setBackgroundColor(Color.WHITE);
            }
        }

        LinearLayout itemPView = (LinearLayout)view.findViewById(R.id.itemParentView);
        EODay eoDay = (EODay)view.getTag();
        // The new cell turns light blue, or stays green when it is today.
        itemPView.setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), !currentDate.equals(eoDay.fnBusiDate()) ? com.android.foundation.R.color.lightBlue : com.android.foundation.R.color.lightGreen));
        previousClickedItem = view;
    }

    /**method for change views
     * @param view Clicked view(dynamically passing)
     * @param eoDay date of clicked view
     */
    private void setSelection(View view, EODay eoDay) {
        // A null view updates only the count and the tags, leaving the grid highlight unchanged.
        if (view != null)
            changeSelection(view);
        setCount(eoDay);
        // execute reads these tags to know which day the events and notes buttons act on.
        eventsButtonLayout.setTag(eoDay);
        findViewById(R.id.summaryLayout2).setTag(eoDay);
    }

    private void setCount(EODay eoDay) {
        eventCountView.setText(bneEvent.eventsCountForDate(eoDay));
    }

    /**
     * To implement clicks on view
     * @param execView Clicked view
     */
    @Override
    public void execute(View execView) {
        // Clicks do nothing until the events have loaded.
        if (bneEvent==null) return;
        EODay selectedDay = null;
        // It stays null when the view carries no EODay tag.
        if (execView.getTag()!= null && execView.getTag() instanceof EODay)
            selectedDay = (EODay) execView.getTag();

        int id = execView.getId();
        // The events button shows an error instead of opening the list when the tagged day has no
        // events.
        if (id == R.id.eventsButtonLayout) {
            if (isEmpty(bneEvent.eventsForDay(selectedDay))) {
                showErrorIndicator(R.string.noEventMsg);
                return;
            }
            openEditEvent(selectedDay);
        } else if (id == R.id.addEventButtonLayout) {
            openAddEvent();
        } else if (id == R.id.summaryLayout2 && selectedDay != null) {
            openNotes(selectedDay);
        }
    }

    /**
     * Get Saved event grid height and using for calculating item height
     * @return int grid height
     */
    public int getGridHeight() {
        // A stored 0, the default, means the grid has not been measured yet.
        return application().sharedPreferences().getInt("EventGridHeight", 0);
    }

    /**
     * Method called for saving event grid height
     * @param height Height of a grid.
     */
    public void updateGridHeight(int height) {
        // commit writes the preference synchronously, so the height is saved before the grid is
        // built.
        application().sharedPreferences().edit().putInt("EventGridHeight", height).commit();
    }

    /**
     * to get user selected EOday
     * @return EODay Selected EODay
     */
    private EODay getSelectedDay() {
        // With no cell chosen yet, the default day is today when the user's selected month is the
        // current one, and otherwise the first day of that month. For example, viewing next month
        // gives its first day.
        EODay eoDay;
        if (previousClickedItem == null) {
            eoDay = new EODay();
            FNDate monthStart = currentUser().getSelectedDate(getDateTypeIID()).startOfMonth();
            FNDate today = currentDate();
            eoDay.setDate(monthStart.equals(today.startOfMonth()) ? today : monthStart);
        } else
            eoDay = (EODay)previousClickedItem.getTag();
        return eoDay;
    }

    /**
     * Open add event method
     */
    private void openAddEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.addEvent));
        // The day goes under the key "selectedDate" for the add screen.
        bundle.putParcelable("selectedDate", getSelectedDay());
        bundle.putParcelable("bneEvent", bneEvent);
        updateFragment(new AddEventFragment(), bundle);
    }

    /**
     * Method for open Notes screen
     * @param eoDay EODay
     */
    private void openNotes(EODay eoDay) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.day_note));
        bundle.putParcelable("eoDay", eoDay);
        updateFragment(new DayNoteFragment(), bundle);
    }

    /**
     * Method for open event list screen
     * @param eoDay EOday
     */
    private void openEditEvent(EODay eoDay) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_EVENT));
        // The key "bneEvents" matches what EventListFragment.getArgs reads.
        bundle.putParcelable("bneEvents", bneEvent);
        bundle.putParcelable("eoDay", eoDay);
        updateFragment(new EventListFragment(), bundle);
    }

    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }

    @Override
    protected void dataToView() {
        // no top level data in the fragment
    }

    @Override
    protected void setAccessibility() {
        // no implementation
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.event_fragment;
    }
}
