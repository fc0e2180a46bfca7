/*
 * Checks the typed passwords in a fixed order and, when all pass, posts the change under the
 * user's e-mail id. When the response arrives, a dialog that cannot be cancelled offers only
 * logout. eoCustUser is filled in getArgs and must be set before execute builds the request, or
 * reading its emailID throws a NullPointerException.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.dialog.ChangePasswordDialog;
import com.calvolia.foundation.util.HWUtil;

/**
 * Changes the password of the profile's user ("eoCustUser"): the old one and the new one, typed
 * twice, go to the server; then the user logs out to log in with the new one.
 */
public class ChangePasswordFragment extends HWFragment {

    /**
     * Read from the "eoCustUser" argument; of it, only emailID is sent.
     */
    private EOCustUser eoCustUser;

    @Override
    protected void getArgs() {
        super.getArgs();
        eoCustUser = getParcelable("eoCustUser");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.changepassword_fragment;
    }

    @Override
    protected void loadView() {
        ((TextView) findViewById(R.id.newPasswordLbl)).setText(R.string.new_password);
        ((TextView) findViewById(R.id.confirmPasswordLbl)).setText(R.string.confirm_password);
        ((TextView) findViewById(R.id.submitButton)).setText(R.string.save);
        // The page offers only the save action, and the fragment itself listens for that click.
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        String oldPassword = getTextFromView(findViewById(R.id.oldPassword));
        String newPassword = getTextFromView(findViewById(R.id.newPassword));
        // Checks stop at the first failure: no old password, then no new password, then a
        // confirmation that differs from the new one. For example, old "a", new "b" and confirm
        // "c" show only the mismatch error, while a confirm of "b " matches because both texts are
        // trimmed.
        if (oldPassword.isEmpty()) {
            showErrorIndicator(R.string.enter_password);
        } else if (newPassword.isEmpty()) {
            showErrorIndicator(R.string.new_password_error);
        } else if (!newPassword.equals(getTextFromView(findViewById(R.id.confirmPassword)))) {
            showErrorIndicator(R.string.password_does_not_match_error);
        } else {
            FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_changePassword", new FNView(view),
                    application().actionURLs("RIBLoginBean_changePassword"));
            request.addToObjectHash("emailID", eoCustUser.emailID);
            request.addToObjectHash("oldPassword", oldPassword);
            request.addToObjectHash("newPassword", newPassword);
            request.setShowInfo(false);
            // The dialog's logout button dismisses it and then logs out through the host activity,
            // which must be an HWMainActivity for the cast to hold.
            startHttpWorker((req, response) -> new ChangePasswordDialog(getLifecycleActivity()) {
                @Override
                public void logout() {
                    HWUtil.doLogout((HWMainActivity) getHostActivity());
                }
            }.show(), request);
        }
    }
}
