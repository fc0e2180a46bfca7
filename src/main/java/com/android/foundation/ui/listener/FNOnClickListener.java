package com.android.foundation.ui.listener;

import android.view.View;

/**
 * A click listener written as execute(View).
 */
public interface FNOnClickListener extends View.OnClickListener {

    void execute(View view);

    @Override
    default void onClick(View view) {
        execute(view);
    }
}
