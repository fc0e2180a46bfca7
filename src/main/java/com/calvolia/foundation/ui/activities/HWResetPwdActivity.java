/*
 * Password reset screen that reuses the change-password layout, hiding the old-password field and
 * the cancel button. It collects the new password twice and checks it locally. It then posts the
 * password, with the email id from the launching intent, to the reset action. On success it shows
 * a ChangePasswordDialog whose logout resets the device data, and the back key sends the task to
 * the background.
 */
package com.calvolia.foundation.ui.activities;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWActivity;
import com.calvolia.foundation.ui.dialog.ChangePasswordDialog;

public class HWResetPwdActivity extends HWActivity implements IHttpCallback {
    /**
     * Read from the "empEmailID" extra. It stays null when the intent has no extras, and then
     * every submit stops without an alert.
     */
    private String emailID;
    ChangePasswordDialog changePasswordDialog;
    FNEditText newPasswordInputView,confirmPasswordInputView;
    FNTextView confirmPasswordLbl,newPasswordLbl;
    private FNButton saveButton;
    private FNButton cancelButton;

    @Override
    protected void getArgs() {
        if (getIntent().getExtras() != null) {
            emailID = getIntent().getStringExtra("empEmailID");
        }
    }

    @Override
    protected int layoutResID() {
        return R.layout.changepassword_fragment;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.rowContainer);
    }

    /**
     * Submits on the Enter key or on the keyboard's Done action. Returning false leaves the event
     * unconsumed, so default editor handling still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            changePassword(v);
        }
        return false;
    };

    @Override
    protected void initView() {
        super.initView();
        saveButton = (FNButton) findViewById(R.id.submitButton);
        cancelButton = (FNButton) findViewById(R.id.cancelButton);
        newPasswordInputView = (FNEditText) findViewById(R.id.newPassword);
        confirmPasswordInputView = (FNEditText) findViewById(R.id.confirmPassword);

        newPasswordLbl = (FNTextView) findViewById(R.id.newPasswordLbl);
        confirmPasswordLbl = (FNTextView) findViewById(R.id.confirmPasswordLbl);

        float radius = FNUIUtil.getDimension(R.dimen._5dp);
        float[] rad = { radius, radius, radius, radius, radius, radius, radius, radius };
        FNUIUtil.setBackgroundRound(newPasswordInputView, android.R.color.white, R.color.light_gray_color, 2, rad);
        FNUIUtil.setBackgroundRound(confirmPasswordInputView, android.R.color.white, R.color.light_gray_color, 2, rad);
        confirmPasswordInputView.setOnEditorActionListener(editorActionListener);

        // The cancel button and the old-password row are hidden because a reset asks only for the
        // new password.
        cancelButton.setVisibility(View.GONE);
        findViewById(R.id.oldPasswordContainer).setVisibility(View.GONE);

        saveButton.setText(R.string.save);


        newPasswordLbl.setText(R.string.password);
        newPasswordInputView.setHint(R.string.password);

        confirmPasswordLbl.setText("Confirm Password");
        confirmPasswordInputView.setHint("Confirm Password");

        saveButton.setOnClickListener(new FNOnClickListener() {

            @Override
            public void execute(View view) {
                changePassword(view);
            }
        });
        findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
    }

    private void changePassword(View v) {

        // Invalid input stops here before any request is built.
        if (!isValidAuthInput())
            return;

        // Sends only the email id, the new password and setEmailStatus false; the confirmation
        // text is never sent.
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_resetPassword",new FNView(v),application().actionURLs("AjaxBean_resetPassword"));
        request.setShowError(true);
        request.setShowInfo(false);
        request.addToObjectHash("setEmailStatus",false);
        request.addToObjectHash("emailID",emailID);
        request.addToObjectHash("password", getTextFromView(newPasswordInputView));
        FNHttpUtil.doRequest(this,request);
    }

    /**
     * Checks in order that the email is present, the new password is not empty, the confirmation
     * is not empty and both passwords match. The first failure shows its alert and returns false;
     * a missing email returns false with no alert.
     */
    private boolean isValidAuthInput() {
        if (isEmptyStr(emailID))
            return false;
        if (isEmptyView(newPasswordInputView)) {
            FNAlertDialog alertDialog = new FNAlertDialog(this, false, true);
            alertDialog.show(R.string.new_password_error);
            return false;
        }
        if (isEmptyView(confirmPasswordInputView)) {
            FNAlertDialog alertDialog = new FNAlertDialog(this, false, true);
            alertDialog.show(R.string.confirm_password_error);
            return false;
        }
        if (!getTextFromView(newPasswordInputView).equals(getTextFromView(confirmPasswordInputView))) {
            FNAlertDialog alertDialog = new FNAlertDialog(this, false, true);
            alertDialog.show(R.string.password_does_not_match_error);
            return false;
        }
        return true;
    }

    private void confirmDialogShow() {
        // The dialog's logout hook is overridden to reset the device data.
        changePasswordDialog = new ChangePasswordDialog(this) {

            @Override
            public void logout() {
                FNUtil.resetDeviceData();
            }
        };
        changePasswordDialog.show();
    }

    @Override
    public void onHttpSuccess(IHTTPReq req,FNHttpResponse response) {
        // Only the reset action opens the dialog; other successful responses are ignored.
        if (req.actionId().equals("AjaxBean_resetPassword")) {
            confirmDialogShow();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish this activity; the whole task is moved to the background
        // instead.
        moveTaskToBack(true);

    }
}
