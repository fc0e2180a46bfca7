/*
 * Works on a scratch copy of the choice: the checked keys, the home key and one pay field per key.
 * These are seeded from the rows' own flags in getArgs and changed by the row controls, while the
 * rows themselves change only when OK is pressed. execute then writes the checks and home flag
 * back into each row and sorts the rows into selected and deleted by comparing each new check with
 * the old one. Every dataset change redraws the rows, so createRow rebuilds each row entirely from
 * that state.
 */
package com.calvolia.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.android.foundation.FNObject;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks one (isSingleSelection) or several rows of "displayArrayList": a row's box checks it, its
 * icon (isIconVisible; isIconClickable) makes it the home row, and its pay field
 * (isExtraRowVisible) holds the row's extra pay. OK hands the choice to the page below as the
 * extra "eoPicker"; back leaves the rows as they were.
 */
public class HWPickerFragment extends HWFragment {

    /**
     * The choice: every row with its new check, the checked rows, the rows unchecked here, and the
     * extra pay entered per row.
     */
    public static class EOPicker extends FNObject {
        /**
         * Set to the page's own rows after their checks are rewritten.
         */
        public ArrayList<FNUIEntity> updatedList = new ArrayList<>();
        /**
         * Rows checked at OK, whether newly checked or kept.
         */
        public ArrayList<FNUIEntity> selectedList = new ArrayList<>();
        /**
         * Rows checked on arrival and unchecked at OK; rows that were never checked appear in
         * neither list.
         */
        public ArrayList<FNUIEntity> deletedList = new ArrayList<>();
        /**
         * Maps a primary key to its pay value, only for checked rows whose pay field has been
         * drawn.
         */
        public HashMap<Long, Long> valueMap = new HashMap<>();

        public ArrayList<FNUIEntity> getUpdatedList() {
            return updatedList;
        }

        public List<FNUIEntity> getSelectedList() {
            return selectedList;
        }

        public List<FNUIEntity> getDeletedList() {
            return deletedList;
        }

        /**
         * Null for keys with no entry, such as unchecked rows.
         */
        public Object valueFromMap(Long primaryKey) {
            return valueMap.get(primaryKey);
        }
    }

    /**
     * Null until getArgs first runs; after that it is kept, so a later getArgs does not discard
     * the edits.
     */
    private ArrayList<FNUIEntity> items;
    private final Set<Long> checked = new HashSet<>();
    private final Map<Long, FNCurrencyField> payFields = new HashMap<>();
    private Long homeKey;

    @Override
    protected void getArgs() {
        super.getArgs();
        if (items != null) {
            return;
        }
        items = getParcelableArrayList("displayArrayList");
        for (FNUIEntity item : items) {
            if (item.isChecked()) {
                checked.add(item.getPrimaryKey());
            }
            // If several rows carry the flag, the last one becomes home.
            if (item.extraParamBoolValue()) {
                homeKey = item.getPrimaryKey();
            }
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // The picker opens over the page, which stays underneath.
        mView.setBackgroundColor(FNUIUtil.getColor(R.color.bg_color));
        // Clickable, so touches are consumed here instead of reaching the page underneath.
        mView.setClickable(true);
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        FNButton okButton = findViewById(R.id.submitButton);
        // Falls back to the OK string when no "positiveBtnText" argument is given.
        String okText = getArgsString("positiveBtnText");
        okButton.setText(okText != null ? okText : getString(R.string.ok));
        okButton.setOnClickListener(this);
        loadAltaListView(R.layout.hw_picker_row, items);
    }

    @Override
    public void createRow(View row, Object rowObject) {
        FNUIEntity item = (FNUIEntity) rowObject;
        Long key = item.getPrimaryKey();
        CheckBox check = row.findViewById(R.id.pickerCheck);
        check.setText(item.getDetail1());
        check.setChecked(checked.contains(key));
        check.setOnClickListener(v -> {
            // In single selection the set is cleared first. A tap on an unchecked row therefore
            // leaves only that row checked, and a tap on the checked row leaves none.
            boolean isChecked = checked.contains(key);
            if (getArgsBoolean("isSingleSelection")) {
                checked.clear();
            }
            if (isChecked) {
                checked.remove(key);
            } else {
                checked.add(key);
            }
            // Redraws every row, so the other rows' boxes and pay fields follow the new set.
            notifyListItemDateSetChanged();
        });
        FNFontViewField icon = row.findViewById(R.id.pickerIcon);
        icon.setVisibility(getArgsBoolean("isIconVisible") ? View.VISIBLE : View.GONE);
        icon.setText(item.getDetail3());
        // The theme color marks the home row and gray marks the rest.
        icon.setTextColor(FNUIUtil.getColor(key.equals(homeKey) ? R.color.appTheamColor : R.color.light_gray_color));
        icon.setEnabled(getArgsBoolean("isIconClickable"));
        icon.setOnClickListener(v -> {
            // Making a row home also checks it, but never unchecks the previous home row.
            homeKey = key;
            checked.add(key);
            notifyListItemDateSetChanged();
        });
        FNCurrencyField payField = row.findViewById(R.id.pickerIncrement);
        // A redrawn row keeps the value typed into the field it replaces instead of falling back
        // to the row's stored extra pay.
        FNCurrencyField shown = payFields.get(key);
        payField.setValue(shown != null ? shown.getValue() : item.extraParamLongValue());
        // The pay field shows only when extra pay is enabled and the row is checked.
        payField.setVisibility(getArgsBoolean("isExtraRowVisible") && checked.contains(key) ? View.VISIBLE : View.GONE);
        // The latest field for each key is the one execute reads at OK.
        payFields.put(key, payField);
    }

    @Override
    public void execute(View view) {
        EOPicker picker = new EOPicker();
        for (FNUIEntity item : items) {
            Long key = item.getPrimaryKey();
            boolean isChecked = checked.contains(key);
            if (isChecked) {
                picker.selectedList.add(item);
            } else if (item.isChecked()) {
                picker.deletedList.add(item);
            }
            item.setChecked(isChecked);
            // Home flags are rewritten only when icons show; otherwise extraParam stays as
            // received.
            if (getArgsBoolean("isIconVisible")) {
                item.extraParam = key.equals(homeKey);
            }
            // Pay is reported only for checked rows whose field has been drawn, so a row never
            // drawn sends no value.
            if (isChecked && getArgsBoolean("isExtraRowVisible") && payFields.containsKey(key)) {
                picker.valueMap.put(key, payFields.get(key).getValue());
            }
        }
        picker.updatedList = items;
        // Returns to the page below with RESULT_OK; the items themselves were already changed in
        // place.
        reloadBackScreen(new Intent().putExtra("eoPicker", picker), Activity.RESULT_OK);
    }
}
