package com.calvolia.foundation;

import android.app.Activity;
import android.view.View;

import com.android.foundation.httpworker.FNHttpRequest;
import com.calvolia.foundation.services.ISignupSuccessCallBack;

/**
 * Registers a new user: a business owner, or an employee asking a manager to be added.
 */
public interface ISignupService {

    void registerNewUser(Activity activity, View view, boolean requestToAddEmp, Object loginCredentials);

    void registerNewUser(Activity activity, View view, boolean requestToAddEmp, Object loginCredentials, ISignupSuccessCallBack callBack);

    FNHttpRequest signupRequest(Object loginCredentials, View view);
}
