/*
 * Runs the one-time-password step of sign-in, signup or verification: it shows where the code was
 * sent, counts down its expiry once per background tick, and submits the entered code. timerValue
 * seeds the countdown state (otpExpireTime, minute, millisUntilFinished, resendTime) from the
 * login activity, and doBackgroundTask consumes that state, so the timer restarts whenever
 * dataToView or onGenerateOtp runs. On submit, an owner signup and an email login ID each post the
 * code to their own verification action and open RESET_PASSWORD on success, while any other ID is
 * authenticated through the login service with the code as credentials.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;

public class HWOtpVarifyFragment extends HWAuthFragment {

	/**
	 * Holds the seconds digit of the countdown, not milliseconds: it runs from 59 down to 0 and is
	 * then reset to 60.
	 */
	public int millisUntilFinished = 60;
	FNEditText otpField;
	FNButton loginBtn;
	FNTextView textView,numberMsg,changeLoginIDMsg,changeOtpMethod;
	LinearLayout resendOtpContainer;
	String loginID,previousPageID;
	/**
	 * Minutes digit of the countdown, decremented each time the seconds value reaches 0.
	 */
	public int minute;
	/**
	 * Seconds left before the code expires; once it is used up, doBackgroundTask disables input.
	 */
	double otpExpireTime;
	/**
	 * Seconds left before resending is allowed; the resend control stays disabled while this is
	 * positive.
	 */
	public int resendTime;
	
	
	@Override
	protected int fragmentLayout() {
		return R.layout.verify_otp_layout;
	}

	@Override
	protected void loadView() {
		otpField = (FNEditText)findViewById(R.id.otp_field);
		loginBtn = (FNButton)findViewById(R.id.loginButton);
		textView=(FNTextView)findViewById(R.id.timer);
		resendOtpContainer = (LinearLayout)findViewById(R.id.resendOtpContainer);
		numberMsg = (FNTextView)findViewById(R.id.verificationMsg);
		changeLoginIDMsg = (FNTextView)findViewById(R.id.changeID);
		changeOtpMethod = (FNTextView)findViewById(R.id.changeOtpVia);
		loginID = getLoginAcitivty().getLoginID();
		// Page the user came from, read from shared app data; it picks the button label and where
		// the change-ID link returns to.
		previousPageID = application().appDataForKey("PreviousAccessPage",String.class);
		initBackgroundTask();
	}

	@Override
	protected void setClickListeners() {
		loginBtn.setOnClickListener(this);
		resendOtpContainer.setOnClickListener(this);
		changeLoginIDMsg.setOnClickListener(this);
		changeOtpMethod.setOnClickListener(this);
	}

	@Override
	protected void setAccessibility() {
		// Resend starts disabled; doBackgroundTask enables it once resendTime counts down to zero.
		resendOtpContainer.setEnabled(false);
		if(getLoginAcitivty().getSignUpType() == FNEnum.OWNER_SIGNUP){
			changeOtpMethod.setVisibility(View.VISIBLE);
		}else{
			changeOtpMethod.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resetViews() {
		otpField.setText(null);
	}

	@Override
	protected void onGenerateOtp() {
		otpField.setEnabled(true);
		loginBtn.setEnabled(true);
		otpField.setText(null);
		// Restarts the countdown from the activity's expiry and resend settings for the newly sent
		// code.
		timerValue();
	}

	@Override
	protected int bgTaskIntervalSeconds() {
		// The countdown arithmetic in doBackgroundTask treats each call as one second.
		return 1;
	}

	@Override
	protected void dataToView() {
		// Because && binds tighter than ||, the label is login when the ID is not an email and
		// this is not an owner signup, or whenever the user came from LOGIN_PAGE; otherwise it is
		// validate.
		final int msgID  = !FNUtil.isValidEmail(loginID) && getLoginAcitivty().getSignUpType() != FNEnum.OWNER_SIGNUP|| "LOGIN_PAGE".equalsIgnoreCase(previousPageID) ? R.string.login : R.string.validate;
        loginBtn.setText(FNStringUtil.getStringForID(msgID));
		FNUIUtil.setBackgroundRect(otpField,FNUIUtil.getColor(R.color.login_edittext_bgcolor),getDimensionInt(R.dimen._5dp));

	numberMsg.setText(getString(R.string.otp_msg_with_num,loginID));
	boolean isEmail = FNUtil.isValidEmail(loginID);
		if(getLoginAcitivty().getSignUpType() == FNEnum.OWNER_SIGNUP){
			// Offers the other channel: an email ID offers sending to the phone number, and a
			// phone ID offers the email.
			int msg = isEmail ? R.string.send_otp_to_phone_no :R.string.send_otp_to_email_id;
			changeOtpMethod.setText(msg);
		}
	changeLoginIDMsg.setText(isEmail ? R.string.change_email_id : R.string.change_phone_no);
	// Re-seeds the countdown, so a refresh after switching channel starts a fresh expiry.
	timerValue();
	}


	@Override
	public void doBackgroundTask() {
		// Post-decrement: the check uses the value before this tick, so an expiry of 120 allows
		// 120 active ticks (120 down to 1) before input is disabled.
		final double secondScheduleTime = otpExpireTime--;
		if(secondScheduleTime > 0) {
			loginBtn.setAlpha(1);
			millisUntilFinished--;
			// Pads single digits, so 5 becomes 05 and the display reads like 01:05.
			String seconds = String.valueOf(millisUntilFinished).length() > 1 ? String.valueOf(millisUntilFinished)
				                                 :"0"+ millisUntilFinished;
			textView.setText(FNStringUtil.getStringForID(R.string.otp_expires_timer, " 0" + minute + ":" + seconds));
			// Worked example with expiry 120: minute starts at 1 and the ticks show 01:59 to
			// 01:00, then minute drops to 0 and seconds reset, and the last ticks show 00:59 to
			// 00:00.
			if (millisUntilFinished == 0) {
				minute = minute-1;
				millisUntilFinished = 60;
			}
			resendTime--;
			if(resendTime > 0){
				resendOtpContainer.setEnabled(false);
				resendOtpContainer.setAlpha(0.5f);
			}else{
				resendOtpContainer.setEnabled(true);
				resendOtpContainer.setAlpha(1);
			}
		}else{
			// After expiry the code can't be entered or submitted until a new one is generated.
			loginBtn.setAlpha(0.5f);
			loginBtn.setEnabled(false);
			otpField.setEnabled(false);
		}

	}

	@Override
	public void execute(View view) {
		if (view.getId() == R.id.loginButton) {
			if (isEmpty(getTextFromView(otpField))) {
				showErrorIndicator(R.string.valid_otp);
			} else {
					if(getLoginAcitivty().getSignUpType() == FNEnum.OWNER_SIGNUP) {
						FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBLoginBean_signupOTPverfy", new FNView(view), hwApplication().actionURLs("RIBLoginBean_signupOTPverfy"));
						// The parameter name follows the ID format: phoneNumber for non-email IDs,
						// emailID otherwise.
						httpRequest.addToObjectHash(!FNUtil.isValidEmail(loginID) ? "phoneNumber" :"emailID", loginID);
						httpRequest.addToObjectHash("otp", getTextFromView(otpField));
						FNHttpUtil.doRequest(new IHttpCallback() {
							@Override
							public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
								getLoginAcitivty().openPageForId("RESET_PASSWORD");
							}

							@Override
							public void onHttpFailure(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
								// A rejected code clears the field so the user can retype it.
								resetViews();
							}
						}, httpRequest);
					}else if(FNUtil.isValidEmail(loginID)) {
						FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("AjaxBean_getVerification", new FNView(view), hwApplication().actionURLs("AjaxBean_getVerification"));
						httpRequest.addToObjectHash("emailID", loginID);
						httpRequest.addToObjectHash("otp", getTextFromView(otpField));
						FNHttpUtil.doRequest(new IHttpCallback() {
							@Override
							public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
								getLoginAcitivty().openPageForId("RESET_PASSWORD");
							}

							@Override
							public void onHttpFailure(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
								resetViews();
							}
						}, httpRequest);
					}else {
						// A phone login outside owner signup authenticates directly with the ID
						// and the code.
						loginDetail();
				}
			}
		} else if(view.getId() == R.id.resendOtpContainer) {
			generateOtp(loginID,getLoginAcitivty().getSignUpType() == FNEnum.OWNER_SIGNUP ? true :false);
		} else if(view.getId() == R.id.changeID){
			changeOtpMethod.setEnabled(false);
			// Falls back to LOGIN_PAGE when no previous page was stored.
			getLoginAcitivty().openPageForId(isNonEmptyStr(previousPageID) ? previousPageID :"LOGIN_PAGE");
		} else if(view.getId() == R.id.changeOtpVia){
			otpField.setText(null);
			changePageView(view);
		}
	}
	
	/**
	 * Switches the login ID to the other channel stored in signUpData and requests a new code for
	 * it. When the response arrives, it records whether the new ID is an email and refreshes the
	 * labels, timer and visibility.
	 */
	private void changePageView(View view) {
		resetViews();
		if(FNUtil.isValidEmail(loginID)) {
			String phoneNum = application().appDataForKey("signUpData", SignUpKey.class).phoneNum;
			getLoginAcitivty().setLoginID(phoneNum);
			loginID = phoneNum;
		}else {
			String emailId = application().appDataForKey("signUpData", SignUpKey.class).emailId;
			getLoginAcitivty().setLoginID(emailId);
			loginID = emailId;
		}
		FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBLoginBean_signupOTP",new FNView(view),hwApplication().actionURLs("RIBLoginBean_signupOTP"));
        // loginID has already been switched, so this key matches the new channel.
        httpRequest.addToObjectHash(FNUtil.isValidEmail(loginID)?"emailID": "phoneNumber",loginID);
        FNHttpUtil.doRequest((httpReq, fnHttpResponse) -> {
            application().storeAppData("isEmailVerify",FNUtil.isValidEmail(loginID));
			dataToView();
			setAccessibility();
        },httpRequest);
	}
	private void loginDetail(){
		BNELoginCredentials credentials = new BNELoginCredentials(loginID,getTextFromView(otpField));
		FNLoginServiceFactory.factory().authenticateUser(true,credentials);
	}

	public void timerValue(){
		// The casts truncate the activity's expiry and resend values to whole seconds.
		otpExpireTime = (int) getLoginAcitivty().getOtpExpire();
		 resendTime = (int)getLoginAcitivty().getResendOtp();
		 // minute is one less than the whole minutes, since the seconds counter supplies the first
		 // minute: 120 seconds gives 1, and 90 gives 0 because 1.5-1 is cast to int.
		 minute = (int) (otpExpireTime/60.0 - 1.0);
		millisUntilFinished = 60;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		resumeBackgroundTask();
	}

	}
