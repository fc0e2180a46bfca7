package com.android.foundation.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.R;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNSearchBar;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every page. Each time its view is made it reads its arguments (getArgs), finds its
 * views (loadView), sets their listeners (setClickListeners, setAccessibility) and fills them
 * (dataToView); the page's request (getRequest) is sent once, unless the page has sent it itself,
 * and its answer reaches onServerCommunicationComplete. It also keeps the page's list (rows made
 * by createRow and createHeader), its selected date and its back navigation.
 */
public abstract class FNFragment extends Fragment implements View.OnClickListener, IHttpCallback, FNListAdapter.RowCreator {

    public View mView;
    public boolean willReloadBackScreen;
    private boolean requestSent;
    private SwipeRefreshLayout refreshLayout;
    private FNDate selectedDate;
    private RowAdapter listAdapter;
    private TextView dateRangeView;
    private final Handler backgroundTaskHandler = new Handler(Looper.getMainLooper());
    private final Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            doBackgroundTask();
            backgroundTaskHandler.postDelayed(this, bgTaskIntervalSeconds() * 1000L);
        }
    };

    public FNFragment() {
    }

    protected abstract int fragmentLayout();

    protected void getArgs() {
    }

    protected void loadView() {
    }

    protected void setClickListeners() {
    }

    protected void setAccessibility() {
    }

    protected void dataToView() {
    }

    public void execute(View view) {
    }

    /**
     * Runs after execute for every click.
     */
    public void postClick(View view) {
    }

    /**
     * Whether a click on the view asks the user to confirm first.
     */
    public boolean isConfirmationAction(View view) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(fragmentLayout(), container, false);
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(() -> makeServerCommunication(true));
        refreshLayout.addView(mView);
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listAdapter = null;
        getArgs();
        loadView();
        setClickListeners();
        setAccessibility();
        dataToView();
        if (!requestSent) {
            makeServerCommunication(false);
        }
    }

    /**
     * Builds the page's views again from its data.
     */
    public void loadPageView() {
        loadView();
        setClickListeners();
        setAccessibility();
        dataToView();
    }

    @Override
    public void onClick(View view) {
        if (isConfirmationAction(view)) {
            new FNAlertDialog(getLifecycleActivity(), true, false) {
                @Override
                public void onConfirmation() {
                    dismiss();
                    execute(view);
                    postClick(view);
                }
            }.show(R.string.are_you_sure);
        } else {
            execute(view);
            postClick(view);
        }
    }

    // ---- Server

    public FNHttpRequest getRequest() {
        return null;
    }

    public void makeServerCommunication(boolean isRetry) {
        FNHttpRequest request = getRequest();
        if (request == null) {
            return;
        }
        requestSent = true;
        startHttpWorker(this, request);
    }

    /**
     * Loads the page's data again.
     */
    public void reloadPage() {
        makeServerCommunication(false);
    }

    public void startHttpWorker(IHttpCallback callback, FNHttpRequest request) {
        FNHttpUtil.doRequest(callback, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        doProjectBaseOps(response);
        onServerCommunicationComplete(response);
    }

    @Override
    public void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public WeakReference<Fragment> currentFragmentRef() {
        return new WeakReference<>(this);
    }

    public void onServerCommunicationComplete(FNHttpResponse response) {
    }

    /**
     * What every answer may carry for the app as a whole, such as the user's language.
     */
    protected void doProjectBaseOps(FNHttpResponse response) {
    }

    /**
     * Switches the app to the language, when it is another; whether it switched.
     */
    protected boolean checkUserLanguage(String newLangID) {
        Locale locale = new Locale(newLangID);
        if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return false;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(application().getResources().getConfiguration());
        configuration.setLocale(locale);
        application().getResources().updateConfiguration(configuration, application().getResources().getDisplayMetrics());
        return true;
    }

    /**
     * Lets the user pull the page down to load it again.
     */
    public void enablePullToRefresh() {
        refreshLayout.setEnabled(true);
    }

    /**
     * Shows the page for another site; by default it loads again.
     */
    public void changeSite(long siteId) {
        makeServerCommunication(false);
    }

    // ---- Navigation

    /**
     * The main screen, also once this page has closed (as when a closed page's answer arrives).
     */
    public FNMainActivity getHostActivity() {
        Object activity = getActivity() != null ? getActivity() : application().getActivity();
        return activity instanceof FNMainActivity ? (FNMainActivity) activity : null;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Opens a page over this one; this page is its target, which hears when it closes.
     */
    public void updateFragment(Fragment fragment, Bundle bundle) {
        if (fragment.getTargetFragment() == null) {
            fragment.setTargetFragment(this, 0);
        }
        getHostActivity().updateFragment(fragment, bundle);
    }

    /**
     * Back was pressed on this page: true lets the screen go back; false means the page has
     * handled it.
     */
    public boolean onBackPressed() {
        if (willReloadBackScreen) {
            reloadBackScreen();
            return false;
        }
        return true;
    }

    public boolean reloadBackScreen() {
        return reloadBackScreen(null, null);
    }

    /**
     * Closes this page and hands the result to its target, which loads again.
     */
    public boolean reloadBackScreen(Intent intent, Integer resultCode) {
        Fragment target = getTargetFragment();
        int requestCode = getTargetRequestCode();
        getParentFragmentManager().popBackStackImmediate();
        if (target != null) {
            target.onActivityResult(requestCode, resultCode != null ? resultCode : android.app.Activity.RESULT_OK, intent);
        }
        return false;
    }

    /**
     * Loads the page again; a page waiting on the back stack loads when it shows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            makeServerCommunication(false);
        } else {
            requestSent = false;
        }
    }

    /**
     * A result the screen received (a picked file, a permission) for this page.
     */
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
    }

    public void permissionGranted(int requestCode) {
    }

    public void saveChanges() {
    }

    /**
     * A value the menu hands to the page it opens.
     */
    public void setExtraParam(Object param) {
    }

    public void moveTaskToBack() {
        getActivity().moveTaskToBack(true);
    }

    public boolean isTimedOutScreen() {
        return false;
    }

    public void onScreenTimedOut() {
    }

    // ---- Search

    public boolean isSearchEnable() {
        return false;
    }

    /**
     * Whether search opens a search page (fragmentBasedSearch) instead of filtering the list.
     */
    public boolean isFragmentBasedSearch() {
        return false;
    }

    public void fragmentBasedSearch() {
    }

    /**
     * Shows the rows that match the text; rows match as their equals(text) says.
     */
    public void startSearch(String text, boolean isSubmit) {
        if (listAdapter != null) {
            listAdapter.filter(text);
        }
    }

    public void resetListViewSearch() {
        startSearch(null, false);
    }

    // ---- List

    public int getListViewResId() {
        return R.id.listView;
    }

    /**
     * The text shown while the list is empty; null for none.
     */
    public String emptyPageText() {
        return null;
    }

    public void createRow(View rowView, Object item) {
    }

    public void createHeader(View headerView, Object item) {
    }

    public <T> void loadAltaListView(int rowResId, ArrayList<T> items) {
        loadAltaListView(rowResId, items, true, false);
    }

    public <T> void loadAltaListView(int rowResId, ArrayList<T> items, boolean isSearchable, boolean isSelectable) {
        ListView listView = findViewById(getListViewResId());
        listAdapter = new RowAdapter(rowResId, new ArrayList<>(items));
        listView.setAdapter(listAdapter);
        String emptyText = emptyPageText();
        if (emptyText != null && listView.getEmptyView() == null) {
            TextView emptyView = new TextView(getLifecycleActivity());
            emptyView.setText(emptyText);
            emptyView.setPadding(24, 24, 24, 24);
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    public <T> void loadAltaListView(int rowResId, ArrayList<T> items, boolean isSearchable, boolean isSelectable, boolean isFastScroll) {
        loadAltaListView(rowResId, items, isSearchable, isSelectable);
    }

    public <T> void setListViewAdapter(int rowResId, ArrayList<T> items) {
        if (listAdapter == null) {
            loadAltaListView(rowResId, items);
        } else {
            listAdapter.rowResId = rowResId;
            setListViewItems(items);
        }
    }

    public <T> void setListViewAdapter(int rowResId, ArrayList<T> items, boolean resetSearch) {
        setListViewAdapter(rowResId, items);
    }

    public <T> void setListViewItems(ArrayList<T> items) {
        listAdapter.setItems(new ArrayList<>(items));
    }

    public void notifyListItemDateSetChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void setListViewDivider(int colorResId, int height) {
        ListView listView = findViewById(getListViewResId());
        listView.setDivider(FNUIUtil.getDrawable(colorResId));
        listView.setDividerHeight(height);
    }

    public void setListItemPosition(int position) {
        ((ListView) findViewById(getListViewResId())).setSelection(Math.max(position, 0));
    }

    /**
     * An adapter for a grid or list whose rows createRow fills.
     */
    public <T> ListAdapter setListAdapter(ArrayList<T> items, int rowResId) {
        return new RowAdapter(rowResId, new ArrayList<>(items));
    }

    private class RowAdapter extends BaseAdapter {
        int rowResId;
        private List<Object> all;
        private List<Object> shown;

        RowAdapter(int rowResId, List<Object> items) {
            this.rowResId = rowResId;
            setItems(items);
        }

        void setItems(List<Object> items) {
            all = items;
            shown = items;
            notifyDataSetChanged();
        }

        /**
         * Keeps the rows equal to the text, and the headings of groups that keep a row.
         */
        void filter(String text) {
            if (text == null || text.trim().isEmpty()) {
                shown = all;
            } else {
                shown = new ArrayList<>();
                Object header = null;
                for (Object item : all) {
                    if (item instanceof FNUIEntityHeader) {
                        header = item;
                    } else if (item.equals(text.trim())) {
                        if (header != null) {
                            shown.add(header);
                            header = null;
                        }
                        shown.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext()).inflate(rowResId, parent, false);
            Object item = shown.get(position);
            if (item instanceof FNUIEntityHeader) {
                createHeader(row, item);
            } else {
                createRow(row, item);
            }
            return row;
        }
    }

    // ---- Dates

    public FNDate currentDate() {
        return FNDateUtil.currentDate();
    }

    public FNTimestamp currentTime() {
        return FNTimeUtil.currentTime();
    }

    /**
     * Whether the page shares the user's selected date with the other pages.
     */
    public boolean isGlobalDateSelection() {
        return false;
    }

    public FNEnum getDateTypeIID() {
        return FNEnum.DAILY;
    }

    protected FNDate getGlobalDate(FNEnum dateType) {
        return currentDate();
    }

    protected void setGlobalDate(FNDate date) {
    }

    public FNDate getSelectedDate() {
        if (isGlobalDateSelection()) {
            return getGlobalDate(getDateTypeIID());
        }
        return selectedDate != null ? selectedDate : currentDate();
    }

    public void setSelectedDate(FNDate date) {
        if (isGlobalDateSelection()) {
            setGlobalDate(date);
        } else {
            selectedDate = date;
        }
    }

    /**
     * Whether the user may step to the date; notify says whether to tell why not.
     */
    public boolean isSelectedDateNavAllowed(FNDate date, boolean notify) {
        return date != null;
    }

    public void showNoFutureNavToast() {
        Toast.makeText(getLifecycleActivity(), R.string.no_future_navigation, Toast.LENGTH_SHORT).show();
    }

    public void addDateRangeComp(LinearLayout container, String title) {
        addDateRangeComp(container, title, false);
    }

    /**
     * Adds the bar that shows the page's title and selected date (or month) with arrows that step
     * to the previous and next day (or month) and load the page for it.
     */
    public void addDateRangeComp(LinearLayout container, String title, boolean isMonth) {
        container.removeAllViews();
        View bar = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.fn_date_range, container, true);
        ((TextView) bar.findViewById(R.id.dateRangeTitle)).setText(title);
        dateRangeView = bar.findViewById(R.id.dateRangeDate);
        bar.findViewById(R.id.leftTrangle).setOnClickListener(v -> stepDate(-1, isMonth));
        bar.findViewById(R.id.rightTrangle).setOnClickListener(v -> stepDate(1, isMonth));
        showDateRange(isMonth);
    }

    private void stepDate(int step, boolean isMonth) {
        FNDate date = getDateTypeIID() == FNEnum.MONTHLY ? getSelectedDate().offSetMonth(step) : getSelectedDate().offSetDay(step);
        if (isSelectedDateNavAllowed(date, true)) {
            setSelectedDate(date);
            showDateRange(isMonth);
            makeServerCommunication(false);
        }
    }

    private void showDateRange(boolean isMonth) {
        dateRangeView.setText(isMonth ? getSelectedDate().toString("MMMM yyyy") : getSelectedDate().toHeaderFormat());
    }

    // ---- A task repeated while the page shows

    protected int bgTaskIntervalSeconds() {
        return 1;
    }

    public void doBackgroundTask() {
    }

    public void initBackgroundTask() {
        resumeBackgroundTask();
    }

    public void resumeBackgroundTask() {
        backgroundTaskHandler.removeCallbacks(backgroundTask);
        backgroundTaskHandler.postDelayed(backgroundTask, bgTaskIntervalSeconds() * 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        backgroundTaskHandler.removeCallbacks(backgroundTask);
    }

    // ---- Helpers

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public <T extends View> T findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    public float getDimension(int dimenResId) {
        return getResources().getDimension(dimenResId);
    }

    public int getDimensionInt(int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }

    public void showErrorIndicator(int messageResId) {
        FNUIUtil.showErrorIndicator(getString(messageResId));
    }

    public String getTextFromView(TextView view) {
        return view.getText() != null ? view.getText().toString().trim() : "";
    }

    public boolean isEmptyView(TextView view) {
        return getTextFromView(view).isEmpty();
    }

    /**
     * Shows the fields' values without letting the user change them.
     */
    public void setReadOnlyViews(View... views) {
        for (View view : views) {
            view.setEnabled(false);
        }
    }

    public boolean isEmptyView(FNSearchBar view) {
        return view.getText().isEmpty();
    }

    public boolean isEmpty(Object value) {
        return FNObject.isEmptyObject(value);
    }

    public boolean isNonEmpty(Object value) {
        return !FNObject.isEmptyObject(value);
    }

    public boolean isEmptyStr(String value) {
        return FNObject.isEmptyObject(value);
    }

    public boolean isNonEmptyStr(String value) {
        return !FNObject.isEmptyObject(value);
    }

    public boolean getArgsBoolean(String key) {
        return getArgsBoolean(key, false);
    }

    public boolean getArgsBoolean(String key, boolean defaultValue) {
        return getArguments() != null ? getArguments().getBoolean(key, defaultValue) : defaultValue;
    }

    public int getArgsDouble(String key) {
        return getArguments() != null ? (int) getArguments().getDouble(key, getArguments().getInt(key)) : 0;
    }

    public long getArgsLong(String key) {
        return getArguments() != null ? getArguments().getLong(key) : 0;
    }

    public String getArgsString(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key) {
        return getArguments() != null ? (T) getArguments().getParcelable(key) : null;
    }

    /**
     * Raw, so that callers may assign or cast it to a list of their type.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList getParcelableArrayList(String key) {
        return getArguments() != null ? getArguments().getParcelableArrayList(key) : null;
    }
}
