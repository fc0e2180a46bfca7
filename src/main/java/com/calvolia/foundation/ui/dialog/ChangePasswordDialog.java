package com.calvolia.foundation.ui.dialog;

import android.content.Context;

import com.android.foundation.ui.component.FNAlertDialog;
import com.calvolia.foundation.R;

/**
 * Tells that the password has changed; its button logs out, so the user logs in with the new one.
 */
public abstract class ChangePasswordDialog extends FNAlertDialog {

    public ChangePasswordDialog(Context context) {
        super(context, false, false);
        setCancelable(false);
        setPositiveBtnTxt(context.getString(R.string.log_out));
    }

    public abstract void logout();

    @Override
    public void show() {
        show(R.string.password_changed);
    }

    @Override
    public void onDefault() {
        dismiss();
        logout();
    }
}
