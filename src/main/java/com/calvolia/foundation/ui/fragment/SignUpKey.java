/*
 * Holds the five sign-up values that ResetPassword reads back from application data under
 * signUpData to register an owner.
 */
package com.calvolia.foundation.ui.fragment;

import com.calvolia.foundation.HWObject;

class SignUpKey extends HWObject {
    String emailId;
    String phoneNum;
    String fullName;
    String countryCode;
    String countryISDCode;

    public SignUpKey(String emailId, String phoneNum, String fullName, String countryCode, String countryISDCode) {
        this.emailId = emailId;
        this.phoneNum = phoneNum;
        this.fullName = fullName;
        this.countryCode = countryCode;
        this.countryISDCode = countryISDCode;
    }
}
