/*
 * Shows the events of one day as a list and opens an edit screen for the event that is tapped.
 * getArgs reads the event bean and the day from the arguments, loadView fills a centred header
 * with that day's date, and dataToView fills the list with the bean's events for that day.
 * getRequest asks the server for events with the start and end both set to that day, and
 * onServerCommunicationComplete replaces the bean and rebuilds the list. Each row keeps its
 * EOEvent as its tag, and execute reads that tag to open AddEventFragment with both the bean and
 * the event.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEvent;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EOEvent;

import java.util.ArrayList;

/**
 * Fragment; shows Particular Day details when clicked the date
 */

public class EventListFragment extends HWFragment {
    private EODay eoDay;
    private BNEEvent bneEvent;

    @Override
    public void getArgs() {
        // The keys "bneEvents" and "eoDay" must match the ones the caller puts in the bundle, as
        // EventsFragment.openEditEvent does.
        bneEvent = getParcelable("bneEvents");
        eoDay    = getParcelable("eoDay");
    }

    @Override
    protected void loadView() {
        addHeader();
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.event_row, events(), true, false);
        setListViewDivider(android.R.color.transparent, 8);
        willReloadBackScreen = true;
    }

    /**
     * Getting events associated with selected date
     * @return Arraylist of EOEvent
     */
    private ArrayList<EOEvent> events() {
        // Before any bean is present the list gets an empty list, so it shows no rows instead of
        // failing.
        return bneEvent != null ? bneEvent.eventsForDay(eoDay) : new ArrayList<>();
    }

    /**
     * to add a header
     */
    private void addHeader() {
        LinearLayout linearLayout = (LinearLayout) findViewById(com.calvolia.foundation.R.id.headerLayout);
        linearLayout.setVisibility(View.VISIBLE);
        FNUIUtil.setBackground(com.android.foundation.R.drawable.date_range_bg, linearLayout);
        FNTextView textView = (FNTextView) findViewById(com.android.foundation.R.id.pageHeader);
        // This relies on getArgs having set eoDay from the arguments; without a day the header and
        // the request below cannot be built.
        textView.setText(eoDay.fnBusiDate().toHeaderFormat());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(FNUIUtil.getColor(getContext(), com.calvolia.hwcloudlib.R.color.lightBlack));
    }

    @Override
    protected void setClickListeners() {
        // will handle in ListView clicks
    }

    @Override
    public void createHeader(View headerRow, Object headerObj) {
        // no header for this view
    }

    /**
     * for loading bneEvent
     * @return FNHttpRequest request
     */
    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_getAllEvents", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("RIBRedBookBean_getAllEvents"));
        // The start and end dates are the same, so the request covers only the displayed day.
        request.addToQueryParamHash("startDate", eoDay.fnBusiDate().toServerFormat());
        request.addToQueryParamHash("endDate", eoDay.fnBusiDate().toServerFormat());
        request.setResultEntityType(BNEEvent.class);

        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
        bneEvent = httpResponse.resultObject();
        // Rebuilds the list from the new bean so rows show the server's current events for the
        // day.
        this.loadAltaListView(R.layout.event_row, events(), true, false);
    }

    /**
     * To fill a view with data
     * @param row view.
     * @param obj model object identifying object.
     */
    @Override
    public void createRow(View row, Object obj) {
        EOEvent model = (EOEvent) obj;
        // execute reads this tag to know which event the tapped row holds.
        row.setTag(model);
        FNTextView eventDesc = (FNTextView) row.findViewById(R.id.eventDesc);
        FNTextView eventType = (FNTextView) row.findViewById(R.id.eventType);
        FNImageView eventImg  = (FNImageView) row.findViewById(R.id.eventImg);

        eventDesc.setText(model.eventName);
        // Assumes each event carries a category; a row for an event without one cannot be filled.
        eventType.setText(model.eoAltaEventCategory.textDescription);
        eventImg.setImageDrawable(model.eventIcon());

        // Registers this fragment as the row's click listener, so taps reach execute below.
        row.setOnClickListener(this);
    }

    /**
     * calling when click on view
     * @param row Clicked view
     */
    @Override
    public void execute(View row) {
        EOEvent eoEvent = (EOEvent) row.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.updateEvent));
        // The selected event and the whole bean are passed on together, so the edit screen has
        // both the event and its context.
        bundle.putParcelable("bneEvent", bneEvent);
        bundle.putParcelable("eoEvent", eoEvent);
        updateFragment(new AddEventFragment(), bundle);
    }

    @Override
    protected int fragmentLayout() {
        return com.calvolia.zipchitchatlib.R.layout.fnlistview_layout;
    }

    @Override
    protected void setAccessibility() {
        // No implementation
    }
}
