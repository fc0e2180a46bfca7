/*
 * Signs up a new user, or sends a request to join a manager's company, as a POST built from
 * BNELoginCredentials. On a response that carries a user, it stores that user as logged in. It
 * then either runs the caller's callback or opens the main page with the setup wizard flag.
 * signupRequest casts its argument to BNELoginCredentials, so any other type throws
 * ClassCastException. The presence of managerEmailID decides both the endpoint and which fields
 * are sent.
 */
package com.calvolia.foundation.services;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.ISignupService;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.util.IHWApplicationHelper;

import java.lang.ref.WeakReference;

public class HWSignupServices implements ISignupService, IHWApplicationHelper {

  @Override
  public void registerNewUser(final Activity activity, View view, boolean requestToAddEmp, Object loginCredentialsObj) {
    // Passes no callback, so a successful signup ends by opening the main page.
    registerNewUser(activity, view, requestToAddEmp, loginCredentialsObj, null);
  }

  @Override
  public void registerNewUser(final Activity activity, View view, boolean requestToAddEmp, final Object loginCredentialsObj , final ISignupSuccessCallBack callBack) {
    FNHttpRequest fnHttpRequest = signupRequest(loginCredentialsObj, view);
    // The response is parsed into the class from FNUserFactory, and the success handler casts that
    // result to EOCurrentUser.
    fnHttpRequest.setResultEntityType(FNUserFactory.factory().userClass());
    FNHttpUtil.doRequest(new IHttpCallback() {
      @Override
      public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {

        // The stored sign-up data is dropped on any success response, before the result is
        // inspected.
        application().removeStoredAppDataForKey("signUpData");
        EOCurrentUser eoCurrentUser = (EOCurrentUser) httpResponse.resultObject();
        if (eoCurrentUser != null) {
          hwApplication().setLoggedInUser(eoCurrentUser, false);
        } else {

          // A status of false with no user means the manager email was rejected. The alert shows
          // the full name, the app name and the login ID, and the method returns. A null or true
          // status falls through.
          Boolean isInvalidManagerEmail = (Boolean) httpResponse.extraObjectForKey(Boolean.class, "status");
          if (isInvalidManagerEmail != null && !isInvalidManagerEmail) {
            BNELoginCredentials loginCredentials = (BNELoginCredentials) loginCredentialsObj;
            FNAlertDialog alertDialog = new FNAlertDialog(activity, false, true);
            alertDialog.show(String.format(FNStringUtil.getStringForID(R.string.invalid_signup_email), loginCredentials.fullName, hwApplication().appName(), loginCredentials.loginID));
            return;
          }
        }
          // The callback or the main page runs unless the manager email was rejected.
          if(callBack !=null){
              callBack.onSignupSucces();
          }else{
              openMainPage(activity);
          }
      }

      @Override
      public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResponse) {
        // When the server message dialog closes without an error and there is no callback, the
        // main page is opened.
        if (!httpResponse.isError() && callBack==null) {
          openMainPage(activity);
        }
      }

      @Override
      public WeakReference<Fragment> currentFragmentRef() {
        return null;
      }

      @Override
      public void onHttpFailure(IHTTPReq httpReq, FNHttpResponse httpResponse) {
      }

      @Override
      public void onHttpCancelled(IHTTPReq httpReq) {
      }
    }, fnHttpRequest);
  }

  @Override
  public FNHttpRequest signupRequest(Object loginCredentialsObj, View view) {
    BNELoginCredentials loginCredentials = (BNELoginCredentials) loginCredentialsObj;
    // A non-empty managerEmailID selects the add-employee path. An empty one gives
    // "HWLoginBean_signup".
    boolean requestToAddEmp = FNObjectUtil.isNonEmptyStr(loginCredentials.managerEmailID);
    String requestName = requestToAddEmp ? "HWLoginBean_requestToAddEmployee" : "HWLoginBean_signup";
    // The action URL is looked up with the same request name that names the request.
    FNHttpRequest request = FNHttpUtil.initPostRequest(requestName, new FNView(view), hwApplication().actionURLs(requestName));

    request.addToObjectHash("firstName", loginCredentials.firstName);
    request.addToObjectHash("newPassword", loginCredentials.passKey);
    request.addToObjectHash("countryCode", loginCredentials.countryCode);
    request.addToObjectHash("cntryISDCode", loginCredentials.cntryISDCode);
    // Sends the verification flag read from the stored app data under "isEmailVerify".
    request.addToObjectHash("isEmailVerified", FNObjectUtil.boolValue(application().appDataForKey("isEmailVerify", Boolean.class)));
    if (FNObjectUtil.isNonEmptyStr(loginCredentials.lastName)) {
      request.addToObjectHash("lastName", loginCredentials.lastName);
    }

    if (FNObjectUtil.isNonEmptyStr(loginCredentials.loginID)) { //emailID might be defined
      request.addToObjectHash("emailID", loginCredentials.loginID);
    }
// When requesting to add an employee send the manager email id, otherwise the company id (cpnIdenNo).
    if (requestToAddEmp) {
      request.addToObjectHash("managerEmailID", loginCredentials.managerEmailID);
    } else {
      if (FNObjectUtil.isNonEmptyStr(loginCredentials.cpnIdenNo)) {
        request.addToObjectHash("cpnIdenNo", loginCredentials.cpnIdenNo);
      }
      request.addToObjectHash("appPk", FNApplicationHelper.application().eoAppMainPk());
    }

    if (FNObjectUtil.isNonEmptyStr(loginCredentials.phoneNumber)) {
      // The phone number goes under "contactNumber" for add-employee requests and under
      // "phoneNumber" for signups.
      request.addToObjectHash(requestToAddEmp ? "contactNumber" : "phoneNumber", loginCredentials.phoneNumber);
    }
    if (!FNObjectUtil.isEmpty(loginCredentials.sitePk)) {
      request.addToObjectHash("sitePk", loginCredentials.sitePk);
    }

    if (!requestToAddEmp) {
      // saPK goes into the selected-object hash, not the object hash, and only for a plain signup.
      request.addToSelectedObjectHash("saPK", FNApplicationHelper.application().eoAppMainPk());
    }
    // appPk and appName are sent on both paths. On the signup path, appPk was already added above
    // under the same key.
    request.addToObjectHash("appPk", hwApplication().eoAppMainPk());
    request.addToObjectHash("appName", hwApplication().appName());
    return request;
  }

  private void openMainPage(Activity activity) {
    Intent intent = new Intent(activity, FNMainActivityFactory.factory().activityClass());
    // The isStartWizard extra tells the main activity to begin the setup wizard.
    intent.putExtra("isStartWizard", true);
    hwApplication().startActivity(intent, false);

  }
}
