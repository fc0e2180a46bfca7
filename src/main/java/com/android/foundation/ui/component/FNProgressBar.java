/*
 * A dialog with no title that cannot be cancelled and holds a spinning ProgressBar. It is tied to
 * the current activity or, when there is none, to the application.
 */
package com.android.foundation.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.foundation.FNApplicationHelper;

/**
 * The busy indicator over the current screen while a request runs.
 */
public class FNProgressBar extends Dialog {

    public FNProgressBar() {
        super(FNApplicationHelper.application().getActivity() != null
                ? FNApplicationHelper.application().getActivity() : FNApplicationHelper.application());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }

    @Override
    public void show() {
        // Shows only over an activity that is not finishing, so a dialog built on the application
        // context is never shown.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, so callers may dismiss more than
        // once.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
