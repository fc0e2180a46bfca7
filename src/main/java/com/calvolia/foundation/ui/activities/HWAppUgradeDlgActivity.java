/*
 * Update dialog whose show picks the message from isStopPrevVersion. Both the default action and
 * confirmation open the store page, and cancel dismisses the dialog and calls the subclass's
 * onSkip. When the old version may no longer run, the skip button still calls
 * onCancelConfirmation.
 */
package com.calvolia.foundation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.foundation.ui.component.FNAlertDialog;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;

/**
 * Tells that a newer version of the app exists. Update opens the app's Play Store page; skip goes
 * on (onSkip), unless the old version may no longer run.
 */
public abstract class HWAppUgradeDlgActivity extends FNAlertDialog {

    private final boolean isStopPrevVersion;

    public HWAppUgradeDlgActivity(Context context, boolean isStopPrevVersion) {
        super(context, !isStopPrevVersion, false);
        this.isStopPrevVersion = isStopPrevVersion;
        // Back and outside touches cannot close it, so only the buttons decide.
        setCancelable(false);
        setPositiveBtnTxt(context.getString(R.string.update));
        setNegativeBtnTxt(context.getString(R.string.skip));
    }

    public abstract void onSkip();

    @Override
    public void show() {
        show(isStopPrevVersion ? R.string.app_update_required : R.string.app_update_available);
    }

    @Override
    public void onDefault() {
        openStore();
    }

    @Override
    public void onConfirmation() {
        openStore();
    }

    @Override
    public void onCancelConfirmation() {
        // The dialog is dismissed before onSkip, so the subclass continues with it closed.
        dismiss();
        onSkip();
    }

    private void openStore() {
        String packageName = getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HWConstants.PLAY_STORE_MARKET_PREFIX + packageName));
        // The market link is tried first. When no installed app can open it, the web page of the
        // same package is used instead.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HWConstants.PLAY_STORE_URL_PREFIX + packageName));
        }
        getContext().startActivity(intent);
    }
}
