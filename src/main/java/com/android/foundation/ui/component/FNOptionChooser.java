package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a list of options that the user selects or deselects. Lists that build such rows
 * themselves (ContactAdaptor) report each change through OnItemSelectionChangeListener.
 */
public class FNOptionChooser extends LinearLayout {

    public interface OnItemSelectionChangeListener {

        /**
         * The item at the position was selected or deselected (the item tells which); extra
         * carries any further detail, or null.
         */
        void onItemChange(int position, Object item, Object extra);
    }

    public FNOptionChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
