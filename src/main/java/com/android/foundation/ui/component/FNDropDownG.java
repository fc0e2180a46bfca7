package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down that chooses from its own items: a click (whatever listener the caller adds) opens
 * an FNSelectionPopup of them, and the row confirmed there becomes the selected item, shown by its
 * detail1.
 */
public class FNDropDownG extends FNDropDown {

    private List<FNUIEntity> items = new ArrayList<>();

    public FNDropDownG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Replaces the items; nothing is selected afterwards.
     */
    public void setItems(ArrayList<FNUIEntity> items) {
        this.items = items;
        resetDropDown();
    }

    public FNUIEntity getSelectedItem() {
        return (FNUIEntity) getSelectedObject();
    }

    @Override
    public boolean performClick() {
        new FNSelectionPopup(getContext(), items, true) {
            @Override
            public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> allItems) {
                if (!checkedItems.isEmpty()) {
                    setSelectedObject(checkedItems.get(0), checkedItems.get(0).getDetail1());
                }
            }
        }.show();
        return super.performClick();
    }
}
