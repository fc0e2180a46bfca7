/*
 * Login screen whose initView binds the fields and sets this activity as listener of every button,
 * with execute dispatching by view id. login picks between a one-time code for a phone number and
 * e-mail and password authentication through the login service factory. generateOtp posts to a
 * sign-up or login code action, stores the returned timers and loginID, and then runs the caller's
 * step. openPageForId tracks whether a business owner's sign-up is in progress. pageForId maps
 * page ids to the fragments the flows open.
 */
package com.calvolia.foundation.ui.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOOtpTimer;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.ui.fragment.HWOtpVarifyFragment;
import com.calvolia.foundation.ui.fragment.HWSamlLoginFragment;
import com.calvolia.foundation.ui.fragment.HWSignupFragment;
import com.calvolia.foundation.ui.fragment.ResetPassword;
import com.calvolia.foundation.ui.fragment.SupportFragment;

/**
 * The company's login screen: e-mail and password (or a phone number, which gets a one-time
 * code), a support staff login for a customer's e-mail, links to the other pages, and the pages
 * the login flows open.
 */
public class HWLoginActivity extends FNLoginActivity {

    /**
     * Page ids; each must have a matching case in pageForId.
     */
    public static final String VERIFY_OTP = "VERIFY_OTP";
    public static final String RESET_PASSWORD = "RESET_PASSWORD";
    public static final String SAML_LOGIN = "SAML_LOGIN";
    public static final String SIGNUP = "SIGNUP";
    public static final String SUPPORT = "SUPPORT";

    private FNEditText loginIdView;
    private FNEditText passwordView;
    private FNEditText supportIdView;
    /**
     * Set when a password login is submitted and when a code has been sent.
     */
    private String loginID;
    private FNEnum signUpType;
    /**
     * Timer values from the last code response; they stay 0 until a response carries a timer.
     */
    private double otpExpire;
    private double resendOtp;

    @Override
    protected void initView() {
        loginIdView = findViewById(R.id.loginID);
        passwordView = findViewById(R.id.loginPassword);
        supportIdView = findViewById(R.id.supportID);
        FNButton loginButton = findViewById(R.id.loginButton);
        // Every button here sends clicks to this activity, so execute must handle each of these
        // ids.
        loginButton.setOnClickListener(this);
        for (int id : new int[]{R.id.forgotPassword, R.id.samlLogin, R.id.signUp, R.id.support, R.id.supportLogin, R.id.pinLoginButton}) {
            findViewById(id).setOnClickListener(this);
        }
        // A shared device also lets its site's employees log in with their PIN.
        EOSharedDevice sharedDevice = FNApplicationHelper.application(HWApplication.class).sharedDevice();
        // The PIN area shows only when there is a shared device with PIN login enabled.
        if (sharedDevice != null && sharedDevice.enablePinBasedLogin()) {
            findViewById(R.id.pinLoginContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Fragment pageForId(String pageId) {
        switch (pageId) {
            case VERIFY_OTP:
                return new HWOtpVarifyFragment();
            case RESET_PASSWORD:
                return new ResetPassword();
            case SAML_LOGIN:
                return new HWSamlLoginFragment();
            case SIGNUP:
                return new HWSignupFragment();
            case SUPPORT:
                return new SupportFragment();
            default:
                return null;
        }
    }

    /**
     * The sign-up page starts an owner's sign-up, which its following pages serve; the login
     * page ends it.
     */
    @Override
    public void openPageForId(String pageId) {
        if (SIGNUP.equals(pageId)) {
            // Other pages leave signUpType as it is, so pages opened after the sign-up page still
            // see the owner flow.
            signUpType = FNEnum.OWNER_SIGNUP;
        } else if (LOGIN_PAGE.equals(pageId)) {
            signUpType = null;
        }
        // The flag is updated before the page opens.
        super.openPageForId(pageId);
    }

    @Override
    public void execute(View view) {
        int id = view.getId();
        if (id == R.id.loginButton) {
            login(view);
        } else if (id == R.id.forgotPassword) {
            // The forgotten-password link takes the login field as an e-mail address; a phone
            // number is rejected here.
            String email = text(loginIdView);
            if (isValidEmailInput(email)) {
                sendOtpFromLoginPage(email, view);
            }
        } else if (id == R.id.samlLogin) {
            openPageForId(SAML_LOGIN);
        } else if (id == R.id.signUp) {
            openPageForId(SIGNUP);
        } else if (id == R.id.support) {
            openPageForId(SUPPORT);
        } else if (id == R.id.pinLoginButton) {
            String pin = text(findViewById(R.id.pinField));
            if (pin.isEmpty()) {
                FNUIUtil.showErrorIndicator(getString(R.string.enter_pin));
            } else {
                // A PIN goes through the same authentication service as a password login.
                FNLoginServiceFactory.factory().authenticateUser(true, new BNELoginCredentials(pin, true));
            }
        } else if (id == R.id.supportLogin) {
            // Toggles the support field; while it is hidden, login ignores its text.
            supportIdView.setVisibility(supportIdView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void login(View view) {
        String id = text(loginIdView);
        String password = text(passwordView);
        String supportId = supportIdView.getVisibility() == View.VISIBLE ? text(supportIdView) : "";
        // The code route is taken only without a support id. Example: "12345678" is treated as a
        // phone number, while "12345" is not and then fails the e-mail check with an error.
        if (isPhoneNumber(id) && supportId.isEmpty()) {
            sendOtpFromLoginPage(id, view);
        } else if (isValidEmailInput(id)) {
            if (password.isEmpty()) {
                FNUIUtil.showErrorIndicator(getString(R.string.enter_password));
            } else if (!supportId.isEmpty() && !FNUtil.isValidEmail(supportId)) {
                FNUIUtil.showErrorIndicator(getString(R.string.enterValidMail));
            } else {
                // The login id is stored before authentication starts.
                loginID = id;
                BNELoginCredentials credentials = new BNELoginCredentials(id, password);
                credentials.supportId = supportId;
                FNLoginServiceFactory.factory().authenticateUser(true, credentials);
            }
        }
    }

    private boolean isValidEmailInput(String id) {
        // Shows at most one error and returns false, so callers simply stop.
        if (id.isEmpty()) {
            FNUIUtil.showErrorIndicator(getString(R.string.email_id_cannot_be_blank));
        } else if (!FNUtil.isValidEmail(id)) {
            FNUIUtil.showErrorIndicator(getString(R.string.enterValidMail));
        } else {
            return true;
        }
        return false;
    }

    private static boolean isPhoneNumber(String id) {
        // Matches an optional "+", one digit, and then at least five digits, spaces or hyphens
        // over the whole string, so at least six characters in all.
        return id.matches("\\+?[0-9][0-9 -]{5,}");
    }

    /**
     * Sends a code for a phone login or a forgotten password and opens the page that checks it.
     */
    private void sendOtpFromLoginPage(String id, View view) {
        generateOtp(id, false, view, () -> {
            // Records that the code was requested from the login page before the verification page
            // opens.
            application().storeAppData("PreviousAccessPage", LOGIN_PAGE);
            openPageForId(VERIFY_OTP);
        });
    }

    /**
     * Sends a one-time code (for a sign-up or a login) to the e-mail address or phone number and
     * keeps its timers; onSent runs once it is sent.
     */
    public void generateOtp(String id, boolean isSignup, View view, Runnable onSent) {
        String action = isSignup ? "RIBLoginBean_signupOTP" : "AjaxBean_sendOTP";
        // Without a view, the request is tagged with a view named "generateOtp" and this class's
        // simple name.
        FNHttpRequest request = FNHttpUtil.initPostRequest(action, view != null ? new FNView(view) : new FNView("generateOtp", getClass().getSimpleName()), application().actionURLs(action));
        // A valid e-mail address is sent as emailID; any other id is sent as phoneNumber.
        request.addToObjectHash(FNUtil.isValidEmail(id) ? "emailID" : "phoneNumber", id);
        request.setResultEntityType(EOOtpTimer.class);
        FNHttpUtil.doRequest((req, response) -> {
            EOOtpTimer timer = (EOOtpTimer) response.resultObject();
            // A response without a timer keeps the previous timer values.
            if (timer != null) {
                otpExpire = timer.otpExpiryTime;
                resendOtp = timer.resendOTPTime;
            }
            loginID = id;
            // onSent runs after the timers and loginID are stored, so it sees them.
            onSent.run();
        }, request);
    }

    private static String text(FNEditText view) {
        // A null text gives ""; any other text is trimmed.
        return view.getText() != null ? view.getText().toString().trim() : "";
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    /**
     * Seconds the last code stays valid.
     */
    public double getOtpExpire() {
        return otpExpire;
    }

    /**
     * Seconds before the last code may be sent again.
     */
    public double getResendOtp() {
        return resendOtp;
    }

    /**
     * The flow the pages serve: a login (null), or a business owner's sign-up.
     */
    public FNEnum getSignUpType() {
        return signUpType;
    }
}
