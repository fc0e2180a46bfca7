/*
 * Runs a one-time-password verification screen for a user ID that is either an email address or a
 * phone number. getArgs reads the ID, the verification mode, the OTP lifetime and the resend
 * cooldown. A background task ticks once per second, counting both values down. It renders a
 * minutes:seconds countdown, unlocks resend once the cooldown runs out and locks OTP entry when
 * the lifetime ends. Validate posts the ID and OTP to "RIBLoginBean_getVrifying" and reloads the
 * previous screen on success. Resend posts to "RIBLoginBean_gnrateOTP" and re-enables input.
 * timerValue restarts the countdown by re-reading the arguments.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;

public class UserProfileVerificationFragment extends HWFragment {

    FNEditText otpView;
    FNButton loginBtn;
    FNTextView verificationMsg, otpExpireTimer, useAnotherID, resend;
    String userID;
    boolean isEmailVerify;
    /**
     * The remaining OTP lifetime, decremented once per background tick, which is one second.
     */
    int otpExpiryTime;
    public int minute;
    /**
     * Despite its name, this holds the seconds within the displayed minute, counting down from 60.
     */
    public int millisUntilFinished = 60;
    private LinearLayout imageContainer,  resendOtpContainer;

    /**
     * The number of ticks left before the resend control is enabled.
     */
    int resendOTPTime;

    FNFontViewField resendOtpIcon;


    @Override protected void getArgs() {
        isEmailVerify = getArgsBoolean("isEmailVerification");
        userID = getArgsString("userID");
        // Arguments arrive as doubles, and the int cast drops any fraction.
        otpExpiryTime = (int) getArgsDouble("otpExpiryTime");
        resendOTPTime = (int) getArgsDouble("resendOTPTime");
    }

    @Override protected int fragmentLayout() {
        return R.layout.verify_otp_layout;
    }

    @Override protected void loadView() {
        verificationMsg = (FNTextView) findViewById(R.id.verificationMsg);
        otpView = (FNEditText) findViewById(R.id.otp_field);
        otpExpireTimer = (FNTextView) findViewById(R.id.timer);
        useAnotherID = (FNTextView) findViewById(R.id.changeID);
        resend = (FNTextView) findViewById(R.id.resendOtpView);
        loginBtn = (FNButton) findViewById(R.id.loginButton);
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        resendOtpIcon = (FNFontViewField) findViewById(R.id.resendOtpIcon);
        resendOtpContainer = (LinearLayout) findViewById(R.id.resendOtpContainer);
        // Sets up the periodic task whose tick is doBackgroundTask, at the interval given by
        // bgTaskIntervalSeconds.
        initBackgroundTask();
    }


    @Override protected void setClickListeners() {
        loginBtn.setOnClickListener(this);
        useAnotherID.setOnClickListener(this);
        resendOtpContainer.setOnClickListener(this);


    }

    @Override protected void setAccessibility() {
        useAnotherID.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);

    }

    @Override protected void dataToView() {
        resendOtpIcon.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
        resend.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
        verificationMsg.setTextColor(FNUIUtil.getColor(R.color.text_color));
        otpView.setTextColor(FNUIUtil.getColor(R.color.text_color));
        otpView.setHintTextColor(FNUIUtil.getColor(R.color.darkGray1));
        otpExpireTimer.setTextColor(FNUIUtil.getColor(R.color.text_color));
        otpExpireTimer.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        FNUIUtil.setBackgroundRect(imageContainer, R.color.bg_color, getDimensionInt(R.dimen._100dp));
        ((LinearLayout) findViewById(R.id.mainContainer)).setBackgroundColor(
                FNUIUtil.getColor(android.R.color.white));

        FNUIUtil.setBackgroundRect(otpView, FNUIUtil.getColor(R.color.bg_color), getDimensionInt(R.dimen._5dp));
        verificationMsg.setText(getString(R.string.otp_msg_with_num, userID));
        useAnotherID.setText(FNUtil.isValidEmail(userID) ? R.string.change_email_id
                : R.string.change_phone_no);

        loginBtn.setText(R.string.validate);
        // Sets the starting minute and seconds before the first tick renders.
        timerValue();
    }

    @Override protected int bgTaskIntervalSeconds() {
        return 1;
    }

    @Override public void doBackgroundTask() {
        // Post-decrement compares the old value, so a lifetime of 120 gives 120 active ticks
        // before the else branch runs.
        if (otpExpiryTime-- > 0) {
            loginBtn.setAlpha(1.0f);
            String sec;
            // Seconds 60 to 10 print as they are, 9 to 2 get a leading "0", and 1 prints as "00".
            // For example, with minute 1 the display runs " 01:60", " 01:59", and so on down to "
            // 01:00".
            if (String.valueOf(millisUntilFinished).length() > 1) {
                sec = String.valueOf(millisUntilFinished);
            } else {
                sec = "0" + (millisUntilFinished != 1 ? millisUntilFinished : "0");
            }
            millisUntilFinished--;
            otpExpireTimer.setText(
                    FNStringUtil.getStringForID(R.string.otp_expires_timer, " 0" + minute + ":" + sec));
            // After the tick that printed "00", the minute drops and the seconds restart at 60.
            if (millisUntilFinished == 0) {
                minute--;
                millisUntilFinished = 60;
            }

            // Pre-decrement, so with a cooldown of 30 resend stays disabled for 29 ticks and is
            // enabled on the 30th. This update runs only while the OTP is still live.
            if(--resendOTPTime>0)
            {
                resendOtpContainer.setEnabled(false);
                resendOtpContainer.setAlpha(0.5f);
            }
            else {
                resendOtpContainer.setEnabled(true);
                resendOtpContainer.setAlpha(1.0f);
            }
        } else {
            // Once the lifetime is spent, entry and validate are disabled. generateOtp's success
            // callback turns them back on.
            loginBtn.setAlpha(0.5f);
            loginBtn.setEnabled(false);
            otpView.setEnabled(false);
        }
    }

    @Override public void execute(View v) {
        if (v.getId() == R.id.loginButton) {
            if (isEmpty(getTextFromView(otpView))) {
                showErrorIndicator(R.string.valid_otp);
                return;
            }

            FNHttpRequest request =
                    FNHttpUtil.initPostRequest("RIBLoginBean_getVrifying", new FNView(v),
                            hwApplication().actionURLs("RIBLoginBean_getVrifying"));

            // The key is chosen by whether userID passes the email check, while resend chooses it
            // from isEmailVerify.
            request.addToObjectHash(FNUtil.isValidEmail(userID) ? "emailID" : "phoneNumber",
                    userID);

            request.addToObjectHash("otp", getTextFromView(otpView));

            FNHttpUtil.doRequest(new IHttpCallback() {

                @Override
                public void onHttpSuccess(IHTTPReq req, FNHttpResponse filteredResponse) {
                    reloadBackScreen();
                }
            }, request);
        } else if (v.getId() == R.id.resendOtpContainer) {
            generateOtp(v, userID, !isEmailVerify);

            // The countdown restarts at the tap and again in generateOtp's success callback when
            // the server answers.
            timerValue();
        }
    }

    public void generateOtp(View v, String userID, boolean isPhoneNo) {
        if (isNonEmpty(userID)) {
            FNHttpRequest request =
                    FNHttpUtil.initPostRequest("RIBLoginBean_gnrateOTP", new FNView(v),
                            hwApplication().actionURLs("RIBLoginBean_gnrateOTP"));

            request.addToObjectHash(isPhoneNo ? "phoneNumber" : "emailID", userID);

            FNHttpUtil.doRequest((req, filteredResponse) -> {
                otpView.setEnabled(true);
                loginBtn.setEnabled(true);
                // Clears the OTP typed against the previous code.
                otpView.setText(null);
                timerValue();
            }, request);
        } else {
            // The message depends on isPhoneNo and, for email mode, on whether userID passes
            // isValidEmail.
            showErrorIndicator(
                    isPhoneNo ? R.string.mobile_error : FNUtil.isValidEmail(userID) ? R.string.email_id_cannot_be_blank
                            : R.string.enterValidMail);
        }
    }


    public void timerValue() {
        // Re-reading the arguments restores otpExpiryTime and resendOTPTime to their initial
        // values, so a reset also restarts the resend cooldown. For example, 120 seconds gives
        // minute = 120 / 60 - 1 = 1 and a first display of " 01:60".
        getArgs();
        minute = otpExpiryTime / 60 - 1;
        millisUntilFinished = 60;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeBackgroundTask();
    }
}
