/*
 * Loads dashboard data from the server and shows four navigation tiles plus a list of upcoming
 * events. loadView looks up the tiles and list views and turns on pull-to-refresh. getRequest asks
 * for the dashboard bean, and onServerCommunicationComplete stores it and calls dataToView to fill
 * the tiles, the unread-message badge and the event rows. Tiles one and three switch the host to
 * tab 3 with an evaluation type, and tiles two and four open the logs and address book screens.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEDashBoardData;
import com.calvolia.zipshiftbook.entity.EOEvent;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

/**
 * Provides functionality of dash board 
 */

public class RequestFragment extends HWFragment {

    //object to store data received from server
    private BNEDashBoardData bneDashBoardData;

    /**
     * Tiles one to four map to disciplinary actions, logs, commendations and the address book,
     * both in populateTileN and in execute.
     */
    private FNTileView tile1, tile2, tile3, tile4;

    private LinearLayout listViewUpcomingEvents;
    private FNTextView noEventsRecord;

    /**
     * Empty because each tile gets its listener in showTile.
     */
    @Override
    protected void setClickListeners() {

    }

    public FNHttpRequest getRequest() {

        // No parameters are added. The action name alone selects the dashboard data.
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_sbkDashBoardData", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBRedBookBean_sbkDashBoardData"));
        request.setResultEntityType(BNEDashBoardData.class);

        return request;
    }

    public void  onServerCommunicationComplete(FNHttpResponse response)
    {
        bneDashBoardData= (BNEDashBoardData) response.resultObject();
        // A null result leaves the screen as it was and skips dataToView.
        if (bneDashBoardData == null) return;

        dataToView();
    }


    @Override
    protected void loadView()
    {
        // Pull-to-refresh lets the user ask for the dashboard data again.
        enablePullToRefresh();

        tile1 = (FNTileView) findViewById(R.id.tile1);
        tile2 = (FNTileView) findViewById(R.id.tile2);
        tile3 = (FNTileView) findViewById(R.id.tile3);
        tile4 = (FNTileView) findViewById(R.id.tile4);

        noEventsRecord = (FNTextView) findViewById(R.id.noEventsRecord);

        listViewUpcomingEvents = (LinearLayout) findViewById(R.id.upcomingListView);
    }

    /**
     * The tiles are set up whether or not data is present. Only the badge and event list need
     * bneDashBoardData.
     */
    protected void dataToView()
    {
        populateTile1();
        populateTile2();
        populateTile3();
        populateTile4();

        if (bneDashBoardData!=null)
        {

            currentUser().numOfUnReadMsgs = bneDashBoardData.numOfUnReadMsgs;

            getHostActivity().headerFragment().updateNotificationCount();

            // Old rows are removed first, so a refresh does not duplicate events.
            listViewUpcomingEvents.removeAllViews();

            LinearLayout headerView = (LinearLayout) findViewById(R.id.upComingEventHeader);
            FNTextView actionName = (FNTextView) headerView.findViewById(com.android.foundation.R.id.actionName);
            // The header shows the count before the label. For example, two events give "2"
            // followed by the upcomingEvent text.
            actionName.setText(bneDashBoardData.upcomingEventList().size()+" "+getString(R.string.upcomingEvent));

            if(bneDashBoardData.upcomingEventList().size() > 0)
            {
                for (EOEvent event : bneDashBoardData.upcomingEventList())
                {
                    addItemToList(event);
                }
            }
            else
            {
                // With no events, the placeholder view is shown inside the list container in place
                // of rows.
                noEventsRecord.setVisibility(View.VISIBLE);
                listViewUpcomingEvents.addView(noEventsRecord);
            }
        }
    }

    private void populateTile1()
    {
        // " (s)" is appended to the translated label as a plural mark.
        showTile(tile1,R.drawable.disciplinary_action, getString(R.string.disciplinaryAction).concat(" (s)"));
    }

    private void populateTile2()
    {
        showTile(tile2,R.drawable.logs,getString(R.string.logs));
    }

    private void populateTile3()
    {
        showTile(tile3,R.drawable.thumb_up, getString(R.string.commendation).concat(" (s)"));
    }

    private void populateTile4()
    {
        showTile(tile4,R.drawable.address_book, getString(R.string.MENU_ADDRESSBOOK));
    }

    private void showTile(FNTileView tile, int iconResId, String title)
    {
        tile.hideCountField();
        tile.setImageResource(iconResId);
        tile.setTitle(title);
        // Every tile gets a white title on the theme colour and hides its count field.
        tile.setTitleColor(android.R.color.white);

        tile.setTitleBgColor(com.calvolia.hwcloudlib.R.color.appTheamColor);

        // Clicks come back to execute, which switches on the tile id.
        tile.setOnClickListener(this);
    }
    @Override
    protected void setAccessibility()
    {

    }

    public void addItemToList(EOEvent event)
    {
        // Inflated with attachToRoot false so it can be set up first, then added at the end of the
        // method.
        LinearLayout row = (LinearLayout) LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.upcomingevent_row, listViewUpcomingEvents,false);

        FNImageView eventTypeIcon = (FNImageView) row.findViewById(R.id.eventIconView);

        FNTextView month = (FNTextView) row.findViewById(R.id.month);
        FNTextView date = (FNTextView) row.findViewById(R.id.date);
        FNTextView year = (FNTextView) row.findViewById(R.id.year);
        FNTextView eventName = (FNTextView) row.findViewById(R.id.eventType);

        View colorCode = row.findViewById(R.id.eventColorView);
        // Color.parseColor throws IllegalArgumentException on a malformed colour string from the
        // event.
        colorCode.setBackgroundColor(Color.parseColor(event.color));

        // The month name gets a trailing comma, and year and day go in their own fields.
        month.setText(event.fnStartDate().monthName().concat(","));
        month.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        year.setText(event.fnStartDate().yearAsText());
        year.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        date.setText(event.fnStartDate().dateString());
        date.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        eventName.setText(event.eventName);
        eventName.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        // Uses the event's white icon, which sits on the coloured strip.
        eventTypeIcon.setImageDrawable(event.eventIconWhite());

        listViewUpcomingEvents.addView(row);

    }
    protected int fragmentLayout()
    {
        return R.layout.dashboard_main;
    }


    public boolean isSearchEnable()
    {
        return false;
    }
    public void execute(View view)
    {
        switch (view.getId())
        {
            case R.id.tile1:
                // Switches the host to tab 3 with the disciplinary action type as a string. Tile
                // three does the same with the commendation type.
                getHostActivity().redirectToTab(3, ZSBEnums.DISCIPLINARY_ACTION.toString());
                break;
            case R.id.tile2:
                // bundle is declared in this case but is scoped to the whole switch, so the tile4
                // case reuses the variable.
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.logs));
                updateFragment(new LogsFragment(), bundle);
                break;
            case R.id.tile3:
                getHostActivity().redirectToTab(3, ZSBEnums.COMMENDATION.toString());
                break;
            case R.id.tile4:
                bundle = new Bundle();
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_ADDRESSBOOK));
                updateFragment(new AddressBookFragment(), bundle);
                break;
        }
    }

    public boolean onBackPressed()
    {
        // Back always sends the task to the background and returns false, so this screen is never
        // popped.
        moveTaskToBack();
        return false;
    }
}
