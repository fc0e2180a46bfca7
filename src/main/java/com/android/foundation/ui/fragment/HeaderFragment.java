/*
 * A header bar that tracks the page currently in front and mirrors its title, the menu-or-back
 * glyph, the search state and the filter state. The main activity calls showPage when a page comes
 * forward. If the header's view is not built yet, the values are only stored, and dataToView
 * replays them. Each edit in the search field is forwarded to the page's startSearch. Subclasses
 * supply the unread count, the rule for the filter icon and the filter action; here the count is
 * zero and the other two hide the button or do nothing.
 */
package com.android.foundation.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.R;

/**
 * The main screen's header: the menu or back button, the page's title and the site's name, the
 * unread count, the filter button and the page's search.
 */
public abstract class HeaderFragment extends FNFragment {

    public View title;
    public View filterButton;
    private TextView subTitle;
    private TextView badge;
    private View searchButton;
    private EditText searchField;
    /**
     * Set by showPage. While it is null, typing searches nothing and the search button only
     * toggles the field.
     */
    private FNFragment page;
    private String pageTitle;
    private boolean isHome;

    @Override
    protected int fragmentLayout() {
        return R.layout.header_layout;
    }

    /**
     * The header keeps its own height, so it is not wrapped for pull-to-refresh (which fills its
     * container).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView = inflater.inflate(fragmentLayout(), container, false);
    }

    @Override
    protected void loadView() {
        title = findViewById(R.id.headerTitle);
        subTitle = findViewById(R.id.headerSubTitle);
        badge = findViewById(R.id.notificationBadge);
        filterButton = findViewById(R.id.headerFilter);
        searchButton = findViewById(R.id.headerSearch);
        searchField = findViewById(R.id.headerSearchField);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.headerMenu).setOnClickListener(this);
        filterButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Sends the whole current text, not just the change. The second argument is always
                // false from this watcher.
                if (page != null) {
                    page.startSearch(text.toString(), false);
                }
            }
        });
    }

    @Override
    protected void dataToView() {
        updateNotificationCount();
        updateSubTitle();
        if (page != null) {
            showPage(page, pageTitle, isHome);
        }
    }

    @Override
    public void execute(View view) {
        int id = view.getId();
        if (id == R.id.headerMenu) {
            ((FNMainActivity) getActivity()).onHeaderMenuButton();
        } else if (id == R.id.headerFilter) {
            filterButtonAction(view);
        } else if (id == R.id.headerSearch) {
            // Pages that search on their own screen take over the button. Otherwise the button
            // only shows or hides the inline field, and the text typed so far is kept.
            if (page != null && page.isFragmentBasedSearch()) {
                page.fragmentBasedSearch();
            } else {
                searchField.setVisibility(searchField.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Shows the page now in front: its title, and its search when it has one.
     */
    public void showPage(FNFragment page, String pageTitle, boolean isHome) {
        this.page = page;
        this.pageTitle = pageTitle;
        this.isHome = isHome;
        if (title == null) {
            // The main screen opens its first page before the header's view is made; dataToView
            // shows it then.
            return;
        }
        ((TextView) title).setText(pageTitle);
        ((TextView) findViewById(R.id.headerMenu)).setText(isHome ? "☰" : "‹");
        searchButton.setVisibility(page.isSearchEnable() ? View.VISIBLE : View.GONE);
        // Clearing goes through the text watcher above, so the new page receives an empty search
        // before the field is hidden.
        searchField.setText(null);
        searchField.setVisibility(View.GONE);
        // Runs before the argument checks below, so a page's "showFilter" set to false overrides
        // whatever showFilterIcon decided, while true leaves that decision alone.
        showFilterIcon(((FNMainActivity) getActivity()).application().lastClickedMenu);
        // A page without arguments gets the defaults: the menu button is shown, and the filter
        // stays as showFilterIcon left it.
        Bundle args = page.getArguments() != null ? page.getArguments() : Bundle.EMPTY;
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        findViewById(R.id.headerMenu).setVisibility(args.getBoolean("showMenuButton", true) ? View.VISIBLE : View.INVISIBLE);
        if (!args.getBoolean("showFilter", true)) {
            filterButton.setVisibility(View.GONE);
        }
    }

    public void updateNotificationCount() {
        int count = notificationCount();
        badge.setText(String.valueOf(count));
        // The text is set even for zero, but a count of zero hides the badge.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateSubTitle() {
        subTitle.setText(((FNMainActivity) getActivity()).subTitle());
    }

    /**
     * The base count is 0, so the badge stays hidden unless a subclass overrides this.
     */
    public int notificationCount() {
        return 0;
    }

    /**
     * The base rule hides the filter button for every menu entry; subclasses decide when to show
     * it.
     */
    public void showFilterIcon(FNMenuItem item) {
        filterButton.setVisibility(View.GONE);
    }

    public void filterButtonAction(View view) {
    }
}
