/*
 * Final step of the password flow inside the login screens: the user types a new password twice
 * and taps Done. For an owner sign-up, the details stored under signUpData are combined with the
 * new password and handed to the sign-up service to register the user. Otherwise the password is
 * reset on the server for the current login id, and the user is sent back to LOGIN_PAGE. Both
 * paths first pass isInvalidAuthInput, and setAccessibility hides the cancel button.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.factory.HWSignupServiceFactory;

public class ResetPassword extends HWAuthFragment {

    private FNButton saveButton,cancelButton;
    FNEditText newPasswordInputView, confirmPasswordInputView;
    private FNTextView passwordLbl,colonLbl;
    private FNFontViewField dotOne,dotTwo,dotThree,dotFour;
    private FNTextView ruleOne,ruleTwo,ruleThree,ruleFour;
    private LinearLayout restrictPassLayout;

    @Override
    protected int fragmentLayout() {
        return R.layout.layout_reset_password;
    }

    @Override
    protected void loadView() {
        saveButton = findViewById(R.id.done);
        cancelButton = findViewById(R.id.cancle);
        newPasswordInputView = findViewById(R.id.newPassword);
        confirmPasswordInputView = findViewById(R.id.confirmPassword);
        restrictPassLayout = findViewById(R.id.restrictLayout);
        dotOne=findViewById(R.id.dotOne);
        dotTwo=findViewById(R.id.dotTwo);
        dotThree=findViewById(R.id.dotThree);
        dotFour=findViewById(R.id.dotFour);
        ruleOne=findViewById(R.id.ruleOne);
        ruleTwo=findViewById(R.id.ruleTwo);
        ruleThree=findViewById(R.id.ruleThree);
        ruleFour=findViewById(R.id.ruleFour);
        passwordLbl= findViewById(R.id.passwordLbl);
        colonLbl = findViewById(R.id.colonLbl);
    }

    @Override
    protected void setClickListeners() {
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        cancelButton.setVisibility(View.GONE);
    }


    @Override
    protected void dataToView() {
        float radius = getDimension(R.dimen._5dp);
        // Every value is the same radius, so both inputs get evenly rounded corners.
        float[] corners = new float[]{radius,radius, radius,radius,radius,radius,radius, radius};
        FNUIUtil.setBackgroundRound(newPasswordInputView, android.R.color.white, R.color.light_gray_color, 2,corners);
        FNUIUtil.setBackgroundRound(confirmPasswordInputView, android.R.color.white, R.color.light_gray_color, 2,corners);
        FNUIUtil.setBackgroundRect(restrictPassLayout,R.color.restrict_pass_bgcolor,radius);
        saveButton.setBackground(FNUIUtil.getDrawable(R.drawable.login_border));
        // Labels, bullets and rule texts are all drawn white.
        changeTextColor(passwordLbl);
        changeTextColor(colonLbl);
        changeTextColor(dotOne);
        changeTextColor(dotTwo);
        changeTextColor(dotThree);
        changeTextColor(dotFour);
        changeTextColor(ruleOne);
        changeTextColor(ruleTwo);
        changeTextColor(ruleThree);
        changeTextColor(ruleFour);
    }

    private void changeTextColor(AppCompatTextView view){
        view.setTextColor(FNUIUtil.getColor(android.R.color.white));
    }

    /**
     * This screen does not generate an OTP.
     */
    @Override
    protected void onGenerateOtp() {

    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.done) {
            // OWNER_SIGNUP registers a new account with this password instead of resetting an
            // existing one.
            if (getLoginAcitivty().getSignUpType() == FNEnum.OWNER_SIGNUP) {
                if (isInvalidAuthInput()) {
                    return;
                }
                // signUpData must already be stored as a SignUpKey. Its name, email, phone and
                // country fields fill the credentials, and the password comes from the
                // new-password field.
                SignUpKey data = application().appDataForKey("signUpData", SignUpKey.class);
                BNELoginCredentials loginCredentials = new BNELoginCredentials(data.fullName, data.emailId, "", data.phoneNum, getTextFromView(newPasswordInputView), data.countryISDCode, data.countryCode);
                HWSignupServiceFactory.factory().registerNewUser(getActivity(), view, true, loginCredentials);
            } else {
                changePassword(view);
            }
        } else if (view.getId() == R.id.cancle) {
            getLoginAcitivty().openPageForId("LOGIN_PAGE");
        }
    }

    @Override
    protected void resetViews() {
        newPasswordInputView.setText("");
        confirmPasswordInputView.setText("");
    }

    private void changePassword(View view) {
        if (isInvalidAuthInput()) {
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_resetPassword", new FNView(view), application().actionURLs("AjaxBean_resetPassword"));
        // Errors are shown, but the generic info message is suppressed, since success shows its
        // own dialog.
        request.setShowError(true);
        request.setShowInfo(false);
        request.addToObjectHash("password", getTextFromView(newPasswordInputView));
        // The reset is keyed by the login id held by the login activity, sent under emailID.
        request.addToObjectHash("emailID", getLoginAcitivty().getLoginID());
        startHttpWorker((req,response)->{
            FNUIUtil.showDialog(getContext(),"Your password have been reset. Now you can login with new password");
            getLoginAcitivty().openPageForId("LOGIN_PAGE");
        },request);
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows: empty new
     * password, then empty confirmation, then mismatch. The comparison is exact and
     * case-sensitive, so "Secret1" against "secret1" gives password_does_not_match_error.
     */
    private boolean isInvalidAuthInput() {
        if (isEmptyView(newPasswordInputView)) {
            showErrorIndicator(R.string.new_password_error);
            return true;
        } else if (isEmptyView(confirmPasswordInputView)) {
            showErrorIndicator(R.string.confirm_password_error);
            return true;
        }else {
            String confirmPassword = getTextFromView(confirmPasswordInputView);
            if(!getTextFromView(newPasswordInputView).equals(confirmPassword)){
                showErrorIndicator(R.string.password_does_not_match_error);
                return true;
            }
        }
        return false;
    }
}
