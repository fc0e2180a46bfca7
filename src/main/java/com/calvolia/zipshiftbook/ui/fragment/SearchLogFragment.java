/*
 * Builds a log or note search form from fragment arguments and turns it into a BNELogSearch that
 * it hands to a results fragment. The filters are a date range, categories picked in a popup, free
 * text with tag suggestions and a critical-only switch. Arguments are read in getArgs, views are
 * found in loadView and filled in dataToView. Every filter change goes through enableReset, which
 * keeps the reset button enabled while any filter differs from the starting arguments. Calendar
 * picks come back through onActivityResult, which keeps the start date no later than the end date.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.foundation.FNDate;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.fragment.CalenderFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNELogSearch;
import com.calvolia.zipshiftbook.bean.BNELogs;
import com.calvolia.zipshiftbook.entity.EOLogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * To search for notes/logs.
 */

public class SearchLogFragment extends HWFragment {

    /**
     * The end of the chosen range; null means no range is set, and getArgs only fills it from the
     * arguments while it is still null, so a picked date survives later getArgs calls.
     */
    private FNDate selectedEndDate;
    private FNDate selectedStartDate;
    /**
     * The enabled state last given to the reset button by enableReset; postClick reapplies it
     * after a cancel click.
     */
    private boolean enable;
    private BNELogs bneLog;
    private boolean isCustExp;
    private String textDescription;
    /**
     * Mirrors the critical switch, so dataToView can restore it and enableReset can treat it as an
     * active filter.
     */
    private boolean isCritical;
    private FNTextSwitch altaSwitch;
    private AutoCompleteTextView searchBox;
    private FNButton search, reSet;
    private FNDropDown selectedCategoryTextView;
    /**
     * Categories chosen in the popup; null or empty means no category filter, and loadView shows
     * it again when it is kept between view loads.
     */
    private List<FNUIEntity> selectedCategory;
    private ArrayList<EOLogCategory> logCategories;
    /**
     * Cached popup items built from logCategories; after a popup closes it holds only the items
     * left unchecked, and resetData clears it so the next popup rebuilds every category.
     */
    private List<FNUIEntity> categoryList;
    private FNDateTimePicker fnDateTimePicker;

    /**
     * To get args from previous fragment.
     */
    @Override
    protected void getArgs() {
        // The start and end dates are only taken from the arguments while unset, while the other
        // values are read again on each call.
        if (selectedStartDate == null) {
            selectedStartDate = (FNDate) getParcelable("selectedStartDate");
        }
        if (selectedEndDate == null) {
            selectedEndDate = (FNDate) getParcelable("selectedEndDate");
        }
        bneLog = (BNELogs) getParcelable("bneLogs");
        isCustExp = getArgsBoolean("isCustExp");
        textDescription = getArguments().getString("textDescription", "");
        // The category source depends on the mode, so customer-experience searches and note
        // searches offer different categories, ordered by the "textDescription" key.
        logCategories = isCustExp ?
                bneLog.logCategoryArrayForCustExp : bneLog.logCategoryArrayForNotes;
        FNListSort.sort(logCategories, "textDescription");
    }

    /**
     * To set layout for fragment.
     *
     * @return layout for the fragment.
     */
    @Override
    protected int fragmentLayout() {
        return R.layout.search_logs;
    }

    /**
     * To load all views in fragment.
     */
    @Override
    protected void loadView() {
        search = (FNButton) findViewById(R.id.submitButton);
        reSet = (FNButton) findViewById(R.id.cancelButton);
        altaSwitch = (FNTextSwitch) findViewById(R.id.isCritical);
        searchBox = (AutoCompleteTextView) findViewById(R.id.searchBar);
        selectedCategoryTextView = (FNDropDown) findViewById(com.calvolia.foundation.R.id.categoryList);
        fnDateTimePicker = (FNDateTimePicker) findViewById(R.id.fnDateTimePicker);
        // A selection kept from an earlier view load is written back into the new drop-down.
        if (isNonEmpty(selectedCategory)) {
            setCategory(selectedCategory);
        }
    }

    /**
     * set click listeners for all views in fragment.
     */
    @Override
    protected void setClickListeners() {
        selectedCategoryTextView.setOnClickListener(this);
        reSet.setOnClickListener(this);
        search.setOnClickListener(this);

        // The stored value is copied before the listener is attached, so that setChecked below
        // restores it even if the listener reports the change back and overwrites the field.
        boolean isCritical = this.isCritical;
        altaSwitch.setOnSwitchChangeListener(isChecked -> {
            // Switch changes are ignored until the log data has been read in getArgs.
            if (bneLog == null) {
                return;
            }
            this.isCritical = isChecked;
            // When reset is not already enabled the button just follows the switch, so turning the
            // switch off disables it again.
            if (!enable) {
                reSet.setEnabled(isChecked);
            }
        });
        altaSwitch.setChecked(isCritical);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text enables reset; clearing the box sends false, which enableReset checks
                // against the other filters.
                enableReset(s.length() > 0);
            }
        });
    }

    /**
     * Align views as per the available data.
     */
    @Override
    protected void dataToView() {
        reSet.setText(R.string.reSet);
        // Passing false here makes enableReset check every filter again rather than just switching
        // the button off.
        enableReset(enable);
        search.setText(com.android.foundation.R.string.search);
        altaSwitch.setChecked(isCritical);
        if (altaSwitch.isChecked()) {
            enableReset(true);
        }
        searchBox.setText(textDescription);
        searchBox.setHintTextColor(FNUIUtil.getColor(com.calvolia.hwcloudlib.R.color.lightBlack));
        // Suggestions for the search box come from the tags in the log data.
        ArrayAdapter adapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout
                .tag_row, R.id.tagName, bneLog.tagsArray);
        searchBox.setAdapter(adapter);
        fnDateTimePicker.setFragment(this);
        // Dates are only pushed to the picker when set, so a null date leaves the picker as it is.
        if (selectedStartDate != null) {
            fnDateTimePicker.setStartDate(selectedStartDate);
        }

        if (selectedEndDate != null) {
            fnDateTimePicker.setEndDate(selectedEndDate);
        }
    }

    /**
     * To set accessibility.
     */
    @Override
    protected void setAccessibility() {
    }

    private boolean isValidParam() {
        // Valid when both dates are set or both are null; a start date with no end date gives
        // false, and searchData then does nothing.
        return selectedStartDate == null == (selectedEndDate == null);
    }

    /**
     * To get search request for entered parameters.
     *
     * @return BNELogSearch object containing the search parameters.
     */
    public BNELogSearch getSearchRequest() {
        BNELogSearch request = new BNELogSearch();
        // Only the start date is checked here, so this relies on isValidParam having ensured the
        // end date is set too.
        if (selectedStartDate != null) {
            request.startDate = selectedStartDate.toServerFormat();
            request.endDate = selectedEndDate.toServerFormat();
        }
        if (selectedCategory != null && selectedCategory.size() > 0) {
            request.eoLkLogCategory_textDescription = getSelectedCategory();
        }

        if (searchBox.length() > 0) {
            request.textDescription = searchBox.getText().toString();
        }

        // The flag is only set when the switch is on; otherwise it keeps whatever default
        // BNELogSearch gives it.
        if (altaSwitch.isChecked()) {
            request.isCritical = true;
        }
        request.isCustExp = isCustExp;
        return request;
    }

    /**
     * To get selected data as a list.
     *
     * @return list containing the selected categories.
     */
    public ArrayList<String> getSelectedCategory() {
        ArrayList<String> selectedItems = new ArrayList<>();
        // Expects selectedCategory to be non-null; each entry yields its detail1, which
        // categoryList fills with the category's textDescription.
        for (FNUIEntity item : selectedCategory) {
            selectedItems.add(item.getDetail1());
        }
        return selectedItems;
    }

    /**
     * To execute click event of any view.
     *
     * @param view View that was clicked
     */
    @Override
    public void execute(View view) {
        switch (view.getId()) {
            // The two date containers share one branch, and openCalender tells them apart by view
            // id.
            case com.calvolia.foundation.R.id.categoryList:
                showCategory();
                break;
            case com.calvolia.foundation.R.id.startDateContainer:
            case com.calvolia.foundation.R.id.endDateContainer:
                openCalender(view);
                break;
            case R.id.submitButton:
                searchData();
                break;
            case R.id.cancelButton:
                resetData();
                break;
        }
    }

    @Override
    public void postClick(View v) {
        super.postClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.cancelButton:
                // Runs after the click has been handled, so after resetData the button matches the
                // enable flag that the reset left behind.
                reSet.setEnabled(enable);
                break;
        }
    }

    /**
     * Builds the popup entities once and caches them; each one carries the category's primary key,
     * its description as detail1 and the category itself as tag.
     */
    private List<FNUIEntity> categoryList() {
        if (categoryList == null) {
            categoryList = new ArrayList<>();
            for (EOLogCategory item : logCategories) {
                FNUIEntity entity = new FNUIEntity();
                entity.setPrimaryKey(item.primaryKey);
                entity.setDetail1(item.textDescription);
                entity.tag = item;
                categoryList.add(entity);
            }
        }
        return categoryList;
    }

    private void showCategory() {
        FNSelectionPopup popup = new FNSelectionPopup(getLifecycleActivity(), categoryList(),
                false) {
            @Override
            public void onDismiss(List<FNUIEntity> checked, List<FNUIEntity> selected,
                                  List<FNUIEntity> remainingItems) {
                // Only the unchecked items are kept as the cache, so checked categories are not
                // offered again until resetData rebuilds the list.
                categoryList = remainingItems;
                setCategory(checked);
                // An empty selection sends false, so enableReset checks whether another filter
                // still keeps reset enabled.
                enableReset(isNonEmpty(checked));
            }
        };
        popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.select_Category));
        popup.show();
    }

    private void setCategory(List<FNUIEntity> listOfSelectedEntities) {
        selectedCategory = listOfSelectedEntities;
        // The leading spaces ensure there is always a last character to drop; for Food and Fuel, "
        // Food,Fuel," loses its trailing comma and trims to "Food,Fuel", and for an empty list "
        // " ends up as "".
        StringBuilder stringBuilder = new StringBuilder("  ");
        for (FNUIEntity item : selectedCategory) {
            stringBuilder.append(item.getDetail1()).append(",");
        }
        String text = stringBuilder.substring(0, stringBuilder.length() - 1).trim();
        selectedCategoryTextView.setSelectedObject(listOfSelectedEntities, text);
    }

    private void openCalender(View view) {
        if (view.getId() == com.calvolia.foundation.R.id.startDateContainer) {
            // The start container opens the calendar on the current start date, and any other id
            // opens it on the end date with isEndDate set.
            openCalender(selectedStartDate, false);
        } else {
            openCalender(selectedEndDate, true);
        }
    }

    private void openCalender(FNDate fnDate, boolean isEndDate) {
        CalenderFragment fragment = new CalenderFragment();
        Bundle args = new Bundle();
        args.putParcelable("date", fnDate);
        args.putBoolean("isEndDate", isEndDate);
        // onActivityResult reads a picked start date from the "date" extra and an end date from
        // the "endDate" extra.
        getHostActivity().updateEditFragment(fragment, args);
    }

    private void searchData() {
        // A half-set date range ends the search silently, with no message.
        if (!isValidParam()) {
            return;
        }
        // Customer-experience mode opens CustExpFragment, which is used here as a NotesFragment,
        // so both kinds of result receive the same arguments.
        NotesFragment fragment = isCustExp ? new CustExpFragment() : new NotesFragment();
        willReloadBackScreen = true;

        Bundle args = new Bundle();
        args.putString("headerTxt", getResources().getString(R.string.searchResult));
        args.putBoolean("moveTaskBack", false);
        args.putParcelable("bneLogs", bneLog);
        args.putParcelable("request", getSearchRequest());
        args.putBoolean("isCritical", altaSwitch.isChecked());
        updateFragment(fragment, args);
    }

    private void resetData() {
        // Clearing the cache makes the next popup offer every category again, including ones that
        // were checked.
        categoryList = null;
        searchBox.setText("");
        textDescription = "";
        // Dates go back to the argument values rather than to null, so an initial range stays
        // after a reset.
        selectedStartDate = (FNDate) getParcelable("selectedStartDate");
        selectedEndDate = (FNDate) getParcelable("selectedEndDate");
        selectedCategory = null;
        selectedCategoryTextView.resetDropDown();
        // Both flags are cleared before dataToView, so its enableReset(false) check finds no
        // active filter unless the dates differ from the arguments.
        enable = false;
        isCritical = false;
        altaSwitch.setChecked(false);
        dataToView();
    }

    private void enableReset(boolean shouldEnable) {
        // A false request is checked again against every filter, so reset stays enabled while any
        // filter differs from the starting state. A true request is applied as given.
        if (!shouldEnable && altaSwitch != null) {
            if (!isEmpty(selectedCategory) || isCritical ||
                    !isEmptyStr(searchBox.getText().toString()) ||
                    !Objects.equals(selectedEndDate, getParcelable("selectedEndDate")) ||
                    !Objects.equals(selectedStartDate, getParcelable("selectedStartDate"))) {
                shouldEnable = true;
            } else {
                shouldEnable = false;
            }
        }
        enable = shouldEnable;
        reSet.setEnabled(shouldEnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (data != null) {
            if (data.getParcelableExtra("date") != null) {
                selectedStartDate = data.getParcelableExtra("date");
                // Reset is enabled when the new start differs from the argument start; a start
                // equal to it sends false, which checks the other filters.
                enableReset(!selectedStartDate.equals(getParcelable("selectedStartDate")));
                // A start later than the end pulls the end up to that same date, so the range
                // never runs backwards.
                if (selectedEndDate != null && selectedStartDate.after(selectedEndDate)) {
                    selectedEndDate = selectedStartDate;
                }
            } else if (data.getParcelableExtra("endDate") != null) {
                selectedEndDate = data.getParcelableExtra("endDate");
                enableReset(!selectedEndDate.equals(getParcelable("selectedEndDate")));
                // In the same way, an end earlier than the start pulls the start back to the end.
                if (selectedStartDate != null && selectedStartDate.after(selectedEndDate)) {
                    selectedStartDate = selectedEndDate;
                }
            }
            // Both dates are written back, because either one may have been moved to keep the
            // range in order.
            fnDateTimePicker.setStartDate(selectedStartDate);
            fnDateTimePicker.setEndDate(selectedEndDate);
        }
    }
}
