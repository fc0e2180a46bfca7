package com.calvolia.foundation.services;

/**
 * Told when a sign-up request has been answered, instead of opening the main screen.
 */
public interface ISignupSuccessCallBack {

    void onSignupSucces();
}
