/*
 * Shows a list of log entries, either for one selected date or as the results of a log search, and
 * picks the mode from whether the target fragment is a SearchLogFragment. getArgs reads the
 * arguments and starts the server call at once. getRequest builds either a filtered-search request
 * or a per-date request, and onServerCommunicationComplete stores the reply in bneLogs before
 * rebuilding the footer and the list adapter. The footer buttons open the add-log screen or close
 * the search, and tapping a row opens the edit screen for that log.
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
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNELogSearch;
import com.calvolia.zipshiftbook.bean.BNELogs;
import com.calvolia.zipshiftbook.entity.EOLog;

import java.util.ArrayList;

public class NotesFragment extends HWFragment
{
    /**
     * Holds the lists that every screen opened from here needs: logs, categories, tags and
     * managers. It is null until the first per-date reply arrives, unless the search arguments
     * supply it.
     */
    private BNELogs bneLogs;
    private BNELogSearch bneLogSearch;

    private boolean moveTaskBack = true;
    /**
     * Not read anywhere in this class.
     */
    int size = 1;

    /**
     * Returns isCustExp(), so it is false here unless a subclass overrides isCustExp.
     */
    public boolean isGlobalDateSelection()
    {
        return isCustExp();
    }

    protected void setClickListeners()
    {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // The selected date is reset to today before the superclass handles the hint, so each
        // visibility change reloads against the current date.
        setSelectedDate(currentDate());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override protected void loadView()
    {
        // logsArray() is still empty at this point; real rows are set later by setListViewAdapter
        // once the reply arrives.
        loadAltaListView(R.layout.log_row, logsArray(), true, false);

        setListViewDivider(android.R.color.transparent, 5);

        // The date range picker only makes sense for the per-date list, so search results skip it.
        // Its title switches on isCustExp.
        if (!isSearchResult())
        {

            LinearLayout linearLayout = (LinearLayout) findViewById(com.android.foundation.R.id.dateCompContainer);

            addDateRangeComp(linearLayout, FNStringUtil.getStringForID(isCustExp()?R.string.cust_exp:R.string.DB_NOTES));
        }

        addFooter();
    }

    public void getArgs()
    {
        // Defaults to true, which makes back press send the task to the background, as
        // onBackPressed shows.
        moveTaskBack = getArgsBoolean("moveTaskBack", true);

        // In search mode the search screen passes in both the existing bean and the search
        // criteria.
        if (isSearchResult())
        {
            // onServerCommunicationComplete writes into bneLogs.eoLogArray in search mode, so this
            // argument must be present there.
            bneLogs = (BNELogs) getParcelable("bneLogs");

            bneLogSearch = (BNELogSearch) getParcelable("request");
        }

        // The request is sent right after the arguments are read, so getRequest depends on
        // bneLogSearch being set first.
        makeServerCommunication(true);
    }

    private ArrayList<EOLog> logsArray()
    {
        // An empty list stands in for no data, so the list can be built before any reply.
        return bneLogs != null ? bneLogs.logArray(isCustExp()) : new ArrayList<>();
    }

    public void addFooter()
    {
        FNButton submitButton = (FNButton) findViewById(R.id.submitButton);
        FNButton cancelButton = (FNButton) findViewById(R.id.cancelButton);

        // In list mode, submit reads "add" and cancel is hidden. In search mode, submit is hidden
        // and cancel closes the search. execute depends on this split.
        if (!isSearchResult())
        {
            submitButton.setText(com.android.foundation.R.string.add);
            cancelButton.setVisibility(View.GONE);
        }
        else
        {
            submitButton.setText(FNStringUtil.getStringForID(R.string.searchAgain));
            submitButton.setVisibility(View.GONE);
            cancelButton.setText(FNStringUtil.getStringForID(R.string.closeSearch));
        }

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The footer stays hidden until bneLogs exists, so the add action cannot run without the
        // category and tag lists it passes on.
        findViewById(com.calvolia.zipchitchatlib.R.id.footerLayout).setVisibility(bneLogs!=null?View.VISIBLE:View.GONE);
    }

    public FNHttpRequest getRequest()
    {
        if (isSearchResult())
        {
            // The field names are separated by tildes and passed to objectMapForKeys, which picks
            // those fields from the search bean.
            String keys = "startDate~endDate~eoLkLogCategory_textDescription~textDescription~isCustExp";

            // isCritical is sent only when the flag is set, so an unset flag does not filter on
            // criticality.
            if (bneLogSearch.isCritical)
            {
                keys = keys + "~isCritical";
            }

            FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_getFilteredLog", new FNView("SEARCH_RESULT", "SEARCH_RESULT"), application().actionURLs("RIBRedBookBean_getFilteredLog"));
            request.addRequest("objectHash", bneLogSearch.objectMapForKeys(keys));
            // Search replies come back as a plain list of EOLog, not as a BNELogs bean, so the
            // list is later fitted into the existing bean.
            request.setResultEntityType(new TypeToken<ArrayList<EOLog>>(){}.getType());
            return request;
        }
        else
        {
            FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_getLogsForDate", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBRedBookBean_getLogsForDate"));
            // The per-date call sends only busiDate, formatted with toServerFormat.
            request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
            request.setResultEntityType(BNELogs.class);
            return request;
        }
    }

    public void onServerCommunicationComplete(FNHttpResponse response)
    {
        if (isSearchResult())
        {
            // Only the log list is replaced. The categories, tags and managers in the bean passed
            // in from the search screen are kept.
            ArrayList objects = (ArrayList) response.resultObject();

            // A null result becomes an empty list, so the header and adapter never get null.
            bneLogs.eoLogArray = objects != null ? objects : new ArrayList<>();
            showSearchHeader();
        }
        else
        {
            // The whole bean is replaced, then init() runs before any of its data is used.
            bneLogs = (BNELogs) response.resultObject();
            bneLogs.init();
            // The email flag arrives outside the result object, as a response extra.
            bneLogs.enableEmailFlag = response.extraObjectForKey(Boolean.class, "enableEmailFlag");
            // The unread-message count is copied onto the current user, and the header badge is
            // then refreshed from it.
            currentUser().numOfUnReadMsgs = bneLogs.numOfUnReadMsgs;
            getHostActivity().headerFragment().updateNotificationCount();
        }

        // The footer is rebuilt here because its visibility depends on bneLogs, which was just
        // set.
        addFooter();

        setListViewAdapter(R.layout.log_row, logsArray());
    }

    private void showSearchHeader()
    {
        // The header is inflated only when there are results. For example, 3 logs show "3"
        // followed by the resultFound text.
        if (bneLogs != null && !isEmpty(bneLogs.eoLogArray))
        {
            LinearLayout extraComp = (LinearLayout) findViewById(com.android.foundation.R.id.extraComp);
            extraComp.setVisibility(View.VISIBLE);
            extraComp.setBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));

            // attachToRoot is true, so the inflated header is added straight into extraComp.
            View view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.search_result_header, extraComp, true);

            FNTextView headerSearchResult = (FNTextView) view.findViewById(R.id.headerSearchResult);
            headerSearchResult.setText(String.valueOf(bneLogs.eoLogArray.size()).concat(" ").concat(FNStringUtil.getStringForID(R.string.resultFound)));
        }
    }

    public void createHeader(View headerView, Object object)
    {
    }

    public void createRow(View rowView, Object object)
    {
        EOLog log = (EOLog) object;

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        // The same colour tints both the indicator and the category text.
        rowView.findViewById(R.id.colorIndicator).setBackgroundColor(Color.parseColor(log.categoryColor));

        FNTextView category = (FNTextView) rowView.findViewById(R.id.category);
        category.setText(log.categoryDescription);
        category.setTextColor(Color.parseColor(log.categoryColor));

        ((FNTextView)rowView.findViewById(R.id.action)).setText(log.textDescription);
        FNTextView notesAddedBy = (FNTextView) rowView.findViewById(R.id.notesAddedBy);
        notesAddedBy.setText(getString(R.string.notes_added_by, log.createdByMap.getTitle(), log.getCreatedAt()));

        FNImageView fnImageView= (FNImageView) rowView.findViewById(R.id.iconFlag);
        // Critical logs get the red flag and all others the gray one.
        fnImageView.setBackground(FNUIUtil.getDrawable(log.isCritical?R.drawable.flag_red:R.drawable.flag_gray));

        // The tapped log and the bean's lookup lists go to EditLogFragment. The listener captures
        // the log for this row.
        rowView.setOnClickListener((FNOnClickListener) view ->
        {
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(isCustExp() ? R.string.cust_exp : com.calvolia.foundation.R.string.Notes));
            bundle.putParcelable("eoLog", log);
            bundle.putParcelableArrayList("tagsLookupArray", bneLogs.tagsArray);
            bundle.putParcelableArrayList("managersAndSup", bneLogs.managersAndSup);
            bundle.putBoolean("enableEmailFlag", bneLogs.enableEmailFlag);

            updateFragment(new EditLogFragment(), bundle);
        });
    }

    protected void dataToView()
    {

    }

    protected void setAccessibility()
    {

    }

    public void execute(View view)
    {
        switch (view.getId())
        {
            case R.id.cancelButton:

                // Request code 101 and result code 102 are sent to the target's own target, and
                // then two back stack entries are popped. This path only runs in search mode,
                // where cancel is visible.
                getTargetFragment().getTargetFragment().onActivityResult(101, 102, null);
                getHostActivity().getSupportFragmentManager().popBackStack();
                getHostActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.submitButton:
                // Submit is only visible in list mode after the reply arrives, so bneLogs is set
                // here. The category list is picked by isCustExp.
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", FNStringUtil.getStringForID(isCustExp() ? R.string.add_cust_exp : R.string.add_notes));
                bundle.putBoolean("isCustExp", isCustExp());
                bundle.putParcelableArrayList("logCategoryArray", isCustExp() ? bneLogs.logCategoryArrayForCustExp:bneLogs.logCategoryArrayForNotes);
                bundle.putParcelableArrayList("tagsArray", bneLogs.tagsArray);
                bundle.putParcelable("date", getSelectedDate());

                updateFragment(new AddLogsFragment(), bundle);
                break;
        }
    }

    protected int fragmentLayout()
    {
        return com.calvolia.zipchitchatlib.R.layout.fnlistview_layout;
    }

    public boolean isSearchResult()
    {
        // Search mode is decided only by the target fragment's type.
        return getTargetFragment() != null && getTargetFragment() instanceof SearchLogFragment;
    }

    public boolean onBackPressed()
    {
        // When moveTaskBack is true, the app goes to the background and false is returned instead
        // of running the superclass handling.
        if (moveTaskBack)
        {
            moveTaskToBack();
            return false;
        }
        else
        {
            return super.onBackPressed();
        }
    }

    /**
     * Returns false here. Being protected, it can be overridden to switch every label and list to
     * the customer experience variant.
     */
    protected boolean isCustExp()
    {
        return false;
    }

    @Override public boolean isSearchEnable()
    {
        // Search is offered only from the per-date list, not from a results screen.
        return !isSearchResult();
    }

    @Override public boolean isFragmentBasedSearch()
    {
        return !isSearchResult();
    }

    @Override public void fragmentBasedSearch()
    {
        // Search needs the loaded bean to pass on, so nothing happens before the first reply.
        if (bneLogs == null) return;

        SearchLogFragment fragment = new SearchLogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(isCustExp() ? R.string.searchCustExp : R.string.searchNotes));
        bundle.putBoolean("isCustExp", isCustExp());

        bundle.putParcelable("bneLogs", bneLogs);
        // The default range ends at the selected date and starts from it shifted by
        // offSetMonth(-1) and then offSetDay(1).
        bundle.putParcelable("selectedStartDate", getSelectedDate().offSetMonth(-1).offSetDay(1));
        bundle.putParcelable("selectedEndDate", getSelectedDate());

        updateFragment(fragment, bundle);
    }
}
