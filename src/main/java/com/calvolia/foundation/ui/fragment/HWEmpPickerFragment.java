/*
 * Lists "eoEmpArrayList" as single-choice rows, each titled by its employee and checked when its
 * primary key matches that of the "selectedEmp" argument. Tapping any row returns that employee
 * with RESULT_OK straight away, with no separate confirm step.
 */
package com.calvolia.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * The employees to pick one from, the current choice checked; the picked one goes back to the page
 * that opened it as "selectedEmployee".
 */
public class HWEmpPickerFragment extends HWFragment {

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void dataToView() {
        ArrayList<EOEmpMain> employees = getParcelableArrayList("eoEmpArrayList");
        loadAltaListView(android.R.layout.simple_list_item_single_choice, employees);
    }

    @Override
    public void createRow(View rowView, Object item) {
        EOEmpMain employee = (EOEmpMain) item;
        // Without a "selectedEmp" argument, no row is checked.
        EOEmpMain selected = getParcelable("selectedEmp");
        ((CheckedTextView) rowView).setText(employee.getTitle());
        ((CheckedTextView) rowView).setChecked(selected != null && selected.primaryKey == employee.primaryKey);
        // The picked employee travels as the extra "selectedEmployee".
        rowView.setOnClickListener(v -> reloadBackScreen(new Intent().putExtra("selectedEmployee", employee), Activity.RESULT_OK));
    }
}
