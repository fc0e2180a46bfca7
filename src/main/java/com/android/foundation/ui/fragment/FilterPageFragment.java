/*
 * Flattens the filter categories read from the arguments into one list, with a bold header row for
 * each category followed by its item rows. Items are checked in place as rows are tapped. Each tap
 * updates the checks, redraws the list and reports the category's index to the listener. Done
 * hands every category to the listener and pops the page off the parent's back stack. The listener
 * receives the same lists this page edits.
 */
package com.android.foundation.ui.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.foundation.FNObject;
import com.android.foundation.R;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.util.ArrayList;

/**
 * A page of filters ("filterDataList"): each category's name over its items to check, one or
 * several. OK closes the page and hands the categories, with their checks, to the listener.
 */
public class FilterPageFragment extends FNFragment {

    /**
     * A named group of filter items.
     */
    public static class FilterCategory extends FNObject {
        public String categoryName;
        /**
         * When true, tapping an item unchecks every other item of the category and always leaves
         * the tapped one checked, so a second tap cannot clear it.
         */
        public boolean isSingleSelection;
        public ArrayList<FNUIEntity> items = new ArrayList<>();
    }

    public interface FilterListener {
        /**
         * An item of the category at the position was checked or unchecked.
         */
        void onItemChanged(ArrayList<FilterCategory> filterCategories, int position);

        void onFinished(ArrayList<FilterCategory> filterCategories);
    }

    /**
     * Set in getArgs from "filterDataList"; dataToView iterates it without a null check, so the
     * argument must be present.
     */
    private ArrayList<FilterCategory> categories;
    private FilterListener listener;

    public void setFinishedListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_filter_page;
    }

    @Override
    protected void getArgs() {
        categories = getParcelableArrayList("filterDataList");
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // Typed as Object because header entries and item entries share one list.
        ArrayList<Object> rows = new ArrayList<>();
        for (FilterCategory category : categories) {
            FNUIEntityHeader header = new FNUIEntityHeader();
            header.setDetail1(category.categoryName);
            rows.add(header);
            rows.addAll(category.items);
        }
        loadAltaListView(R.layout.fn_selection_row, rows, false, false);
    }

    @Override
    public void createHeader(View row, Object item) {
        TextView text = row.findViewById(R.id.fnSelectionRowText);
        text.setText(((FNUIEntityHeader) item).getDetail1());
        // Headers reuse the selection row layout, so the check box is hidden and the text is made
        // bold to set them apart from items.
        text.setTypeface(Typeface.DEFAULT_BOLD);
        row.findViewById(R.id.fnSelectionRowCheck).setVisibility(View.GONE);
    }

    @Override
    public void createRow(View row, Object item) {
        FNUIEntity entity = (FNUIEntity) item;
        ((TextView) row.findViewById(R.id.fnSelectionRowText)).setText(entity.getDetail1());
        ((CheckBox) row.findViewById(R.id.fnSelectionRowCheck)).setChecked(entity.isChecked());
        row.setOnClickListener(view -> check(entity));
    }

    private void check(FNUIEntity entity) {
        for (int i = 0; i < categories.size(); i++) {
            FilterCategory category = categories.get(i);
            if (category.items.contains(entity)) {
                // For example, in a single-selection category with A checked, tapping B clears A
                // and checks B, and tapping B again keeps it checked. In a multi-selection
                // category each tap flips only the tapped item.
                boolean checked = category.isSingleSelection || !entity.isChecked();
                if (category.isSingleSelection) {
                    for (FNUIEntity other : category.items) {
                        other.setChecked(false);
                    }
                }
                entity.setChecked(checked);
                // Redraws the whole list, so rows that were just unchecked elsewhere in the
                // category show it too.
                notifyListItemDateSetChanged();
                if (listener != null) {
                    listener.onItemChanged(categories, i);
                }
            }
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.done) {
            if (listener != null) {
                listener.onFinished(categories);
            }
            // The immediate pop removes the page before execute returns; the listener has already
            // been given the categories.
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
