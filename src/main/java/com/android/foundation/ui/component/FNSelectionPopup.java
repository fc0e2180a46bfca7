/*
 * Copies each row's checked state into a private array when it is built, so taps change only that
 * copy. The adapter draws every row from the array, and onItemClick updates the array and redraws.
 * onConfirmation closes the dialog, writes the array back onto the rows while collecting the
 * checked and newly unchecked ones, and passes them to onDismiss, which subclasses override. The
 * array is sized once, from the list as given.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog listing rows (detail1, and the drawable whose id detail2 holds, if any) to check, one
 * (single selection) or several. A tap on a row checks it; OK writes the checks onto the rows and
 * calls onDismiss with the checked rows, the rows unchecked in this session and all rows. Cancel
 * leaves the rows as they were.
 */
public class FNSelectionPopup extends FNAlertDialog implements AdapterView.OnItemClickListener {

    /**
     * A clip outline that covers each icon as an oval. It is shared by all rows and applied only
     * when isCircular is set.
     */
    private static final ViewOutlineProvider OVAL = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    private final List<FNUIEntity> items;
    private final boolean isSingleSelection;
    /**
     * Holds the pending checks and matches items index for index.
     */
    private final boolean[] checks;
    private final RowAdapter adapter = new RowAdapter();
    private String headerTitle;
    private boolean isCircular = true;

    public FNSelectionPopup(Context context, List<FNUIEntity> items, boolean isSingleSelection) {
        super(context, true, false);
        this.items = items;
        this.isSingleSelection = isSingleSelection;
        checks = new boolean[items.size()];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = items.get(i).isChecked();
        }
    }

    /**
     * Whether the rows' drawables are cut to a circle (the default).
     */
    public void setCiruler(boolean isCircular) {
        // getView reads this only when it inflates a new row, so rows already inflated keep their
        // clipping.
        this.isCircular = isCircular;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    @Override
    protected int layoutID() {
        return R.layout.fn_selection_popup;
    }

    @Override
    public void show() {
        show((String) null);
    }

    @Override
    protected void loadHeader() {
        TextView title = findViewById(R.id.fnPopupTitle);
        title.setText(headerTitle);
        // The title row is hidden unless setHeaderTitle gave one.
        title.setVisibility(headerTitle != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadBody() {
        ListView list = findViewById(R.id.fnSelectionList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In single selection, tapping the checked row leaves it checked, so a row cannot be
        // unchecked in that mode.
        if (isSingleSelection) {
            Arrays.fill(checks, false);
            checks[position] = true;
        } else {
            checks[position] = !checks[position];
        }
        // Redraws the visible rows so their boxes match the array.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfirmation() {
        // Closes the dialog first, then reports the result.
        dismiss();
        List<FNUIEntity> checked = new ArrayList<>();
        List<FNUIEntity> unchecked = new ArrayList<>();
        for (int i = 0; i < checks.length; i++) {
            FNUIEntity item = items.get(i);
            // A row counts as unchecked only if it was checked before OK and is not now. With A
            // checked and B unchecked, picking B in single selection gives checks [false, true],
            // so unchecked is [A] and checked is [B].
            if (item.isChecked() && !checks[i]) {
                unchecked.add(item);
            }
            item.setChecked(checks[i]);
            if (checks[i]) {
                checked.add(item);
            }
        }
        // allItems is the same list object the caller passed in.
        onDismiss(checked, unchecked, items);
    }

    /**
     * Called after OK. allItems is the list the popup was given, with its checks updated.
     */
    public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> allItems) {
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Recycled rows arrive non-null, so the outline and clipping are set once per row
            // view.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.fn_selection_row, parent, false);
                ImageView icon = row.findViewById(R.id.fnSelectionRowIcon);
                icon.setOutlineProvider(OVAL);
                icon.setClipToOutline(isCircular);
            }
            FNUIEntity item = items.get(position);
            ((TextView) row.findViewById(R.id.fnSelectionRowText)).setText(item.getDetail1());
            ((CheckBox) row.findViewById(R.id.fnSelectionRowCheck)).setChecked(checks[position]);
            ImageView icon = row.findViewById(R.id.fnSelectionRowIcon);
            // detail2 counts as a drawable id only when it is non-empty and all digits. Visibility
            // is set on every call because a recycled row may carry another row's icon.
            boolean hasIcon = !TextUtils.isEmpty(item.getDetail2()) && TextUtils.isDigitsOnly(item.getDetail2());
            icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                icon.setImageResource(Integer.parseInt(item.getDetail2()));
            }
            return row;
        }
    }
}
