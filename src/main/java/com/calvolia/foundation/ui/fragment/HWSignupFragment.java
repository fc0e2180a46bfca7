/*
 * Validates the form in a fixed order (name, then an e-mail or phone, then the e-mail formats),
 * and the first failure shows its error and stops. With a manager e-mail the credentials go
 * straight to the sign-up service, which returns to the login page when done. Otherwise the
 * entered data is written to app data under fixed keys and a code is requested for the login ID.
 * The onGenerateOtp override then opens the verify page.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;

import com.android.foundation.ui.component.FNCellNumberFieldNew;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.factory.HWSignupServiceFactory;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

/**
 * The sign-up page: a business owner's name, e-mail address or phone number and country, which
 * get a one-time code before the password is set; with a manager's e-mail address it asks that
 * manager to add the user as an employee instead.
 */
public class HWSignupFragment extends HWAuthFragment {

    private FNEditText nameView, emailView, managerEmailView;
    private FNCellNumberFieldNew phoneView;

    @Override
    protected int fragmentLayout() {
        return R.layout.signup_fragment;
    }

    @Override
    protected void loadView() {
        nameView = findViewById(R.id.signupName);
        emailView = findViewById(R.id.signupEmail);
        phoneView = findViewById(R.id.signupPhone);
        managerEmailView = findViewById(R.id.managerEmail);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.signupButton).setOnClickListener(this);
    }

    @Override
    public int bottomText() {
        return R.string.back_to_login;
    }

    @Override
    public void execute(View view) {
        String name = getTextFromView(nameView);
        String email = getTextFromView(emailView);
        String phone = phoneView.getValue();
        String managerEmail = getTextFromView(managerEmailView);
        if (name.isEmpty()) {
            showErrorIndicator(R.string.fullname_cant_blank);
        } else if (email.isEmpty() && phone.isEmpty()) {
            showErrorIndicator(R.string.enter_email);
        } else if (!email.isEmpty() && !FNUtil.isValidEmail(email) || !managerEmail.isEmpty() && !FNUtil.isValidEmail(managerEmail)) {
            showErrorIndicator(R.string.enterValidMail);
        } else if (!managerEmail.isEmpty()) {
            // The third credential value is left empty; country and ISD codes come from the phone
            // field even when no phone was entered.
            BNELoginCredentials credentials = new BNELoginCredentials(name, email, "", phone);
            credentials.managerEmailID = managerEmail;
            credentials.countryCode = phoneView.countryCode();
            credentials.cntryISDCode = phoneView.countryISDCode();
            HWSignupServiceFactory.factory().registerNewUser(getActivity(), view, true, credentials,
                    () -> getLoginAcitivty().openPageForId(HWLoginActivity.LOGIN_PAGE));
        } else {
            String loginID = email.isEmpty() ? phone : email;
            application().storeAppData("signUpData", new SignUpKey(email, phone, name, phoneView.countryCode(), phoneView.countryISDCode()));
            // Because a non-empty e-mail was already validated, this is true exactly when an
            // e-mail was entered and false for a phone login.
            application().storeAppData("isEmailVerify", FNUtil.isValidEmail(loginID));
            application().storeAppData("PreviousAccessPage", HWLoginActivity.SIGNUP);
            // The app data above is stored before the code is requested.
            generateOtp(loginID, true);
        }
    }

    @Override
    protected void onGenerateOtp() {
        getLoginAcitivty().openPageForId(HWLoginActivity.VERIFY_OTP);
    }
}
