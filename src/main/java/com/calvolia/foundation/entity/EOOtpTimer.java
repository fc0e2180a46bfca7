/*
 * Holds the OTP expiry and resend times as doubles.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

public class EOOtpTimer extends HWObject {

    public double otpExpiryTime;
    public double resendOTPTime;
}
