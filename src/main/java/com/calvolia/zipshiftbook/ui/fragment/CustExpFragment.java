/*
 * Customer-experience notes screen: it reuses NotesFragment with isCustExp true and blocks
 * navigation to future dates.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import com.android.foundation.FNDate;

public class CustExpFragment extends NotesFragment {

    @Override
    public boolean isSelectedDateNavAllowed(FNDate selectedDate, boolean isRequired) {


        if (selectedDate == null) return false;


        // Future dates are always refused, but the toast is shown only when isRequired is true.
        if(selectedDate.after(currentDate())) {
            if (isRequired) {
                showNoFutureNavToast();
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean isCustExp() {
        return true;
    }
}
