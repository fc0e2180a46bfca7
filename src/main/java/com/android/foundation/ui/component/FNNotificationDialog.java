/*
 * Shows the network-error message in an FNAlertDialog, over the current activity unless a context
 * is given, and routes the default action to onConfirmation.
 */
package com.android.foundation.ui.component;

import android.content.Context;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

/**
 * Tells that the device has no network; OK ends in onConfirmation.
 */
public class FNNotificationDialog extends FNAlertDialog {

    public FNNotificationDialog() {
        this(FNApplicationHelper.application().getActivity());
    }

    public FNNotificationDialog(Context context) {
        super(context, false, false);
    }

    @Override
    public void show() {
        show(R.string.networkErrorOccured);
    }

    @Override
    public void onDefault() {
        // The default action then ends the same way as OK.
        onConfirmation();
    }
}
