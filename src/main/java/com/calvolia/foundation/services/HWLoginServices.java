/*
 * Runs the app's login flow: it turns credentials into POST requests for email or phone, support,
 * SAML/IDP and shared-device employee PIN logins, and onHttpSuccess routes each reply by its
 * action id. After login, the flow picks a customer user and may fetch app info
 * (AjaxBean_customerData). It then fetches customer data (RIBLoginBean_getDataForCustomer), stores
 * the current user and starts the main activity in a fresh task. The loginCredentials, userDetails
 * and showBusy fields are set by the entry points and read by later callbacks, so
 * authenticateUser(boolean, Object) or reLogin must run before them. reLogin is a blocking path:
 * it calls doRequest directly and returns the redirect URL on success or null.
 */
package com.calvolia.foundation.services;

import android.content.Intent;
import android.view.View;

import com.android.foundation.FNGson;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNView;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.services.FNLoginService;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOAppInstance;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.provider.HWAsynQueryTask;
import com.calvolia.foundation.provider.HWQueryEnum;
import com.calvolia.foundation.provider.HWQueryRequest;
import com.calvolia.foundation.provider.HWQueryResponse;
import com.calvolia.foundation.ui.activities.HWAppUgradeDlgActivity;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWIpAuthActivity;
import com.calvolia.foundation.ui.activities.HWResetPwdActivity;
import com.calvolia.foundation.util.IHWApplicationHelper;

import java.util.HashMap;

public class HWLoginServices extends FNLoginService implements IHWApplicationHelper {
    /**
     * Set by authenticateUser(boolean, Object) and reLogin, then read by later callbacks;
     * openMainPage clears its notification and default menu id after forwarding them once.
     */
    private BNELoginCredentials loginCredentials;
    /**
     * Decoded SAML user details; while non-empty, further SAML support logins are ignored, and
     * openMainPage sets it back to null.
     */
    private HashMap<String, String> userDetails;
    /**
     * Busy flag of the latest entry point, reused by the chained requests that follow a login
     * reply.
     */
    private boolean showBusy;

    @Override
    public void autoLogin(BNELoginInfo loginInfo, boolean showBusy) {
        // Saved login info is unwrapped into readable email and password and sent down the same
        // path as a manual login.
        authenticateUser(showBusy, new BNELoginCredentials(loginInfo.readableEmailId(), loginInfo.readablePassword()));
    }

    @Override
    public void authenticateUser(boolean showBusy, Object extraInfo) {
        this.showBusy = showBusy;
        loginCredentials = (BNELoginCredentials) extraInfo;
        if (loginCredentials.isEmpIdLogin) {
            authenticateEmployee(loginCredentials);
            return;
        }
        FNHttpRequest request;
        // An empty supportId means a normal user login; a non-empty one logs in as support for
        // that email through AjaxBean_loginAsSupport.
        if (!isNonEmptyStr(loginCredentials.supportId))
            request = loginRequest(loginCredentials);
        else
            request = loginSupportRequest(loginCredentials);

        // Lets onHttpSuccess cast the result to EOLoginResponse for every login action.
        request.setResultEntityType(EOLoginResponse.class);
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    @Override
    public void getAppInfo(boolean showBusy, Object extraInfo) {
        this.showBusy = showBusy;
        FNHttpUtil.doRequest(this, appInfoRequest(), showBusy);
    }

    @Override
    public void authenticateSAMLUser(String samlDetails, boolean showBusy) {
        this.showBusy = showBusy;
        if (isNonEmpty(loginCredentials) && isNonEmptyStr(loginCredentials.supportId)) {

            String decodedDetails = FNUtil.decodeStringFromBase64(samlDetails);
            // Only the first decoded details are sent, so a repeated callback does not post a
            // second IDP login before openMainPage clears userDetails.
            if (isEmpty(userDetails)) {
                userDetails = FNGson.store().fromJson(HashMap.class, decodedDetails);
                authenticateSAMLRequest(userDetails, showBusy);
            }
            return;
        }

        EOLoginResponse loginResponse = FNGson.store().fromJson(EOLoginResponse.class, samlDetails);
        hwApplication().storeLoginInfo(loginResponse);
        hwApplication().setLoginResponse(loginResponse);
        getCustomerData();
    }

    /**
     * Sends the same fields as loginSupportRequest plus the SAML user details; onHttpSuccess
     * handles the reply like the other login actions.
     */
    private void authenticateSAMLRequest(HashMap<String, String> userDetails, boolean showBusy) {
        this.showBusy = showBusy;
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_idpLoginViaMob", new FNView("loginSupportSAMLRequest", getClass().getSimpleName()), hwApplication().actionURLs("AjaxBean_idpLoginViaMob"));
        request.addToQueryParamHash("altaUserEmailID", loginCredentials.loginID);
        request.addToQueryParamHash("passwordHash", loginCredentials.passKey);
        request.addToQueryParamHash("emailID", loginCredentials.supportId);
        request.addToQueryParamHash("isMobileReq", true);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("userDetails", userDetails);

        request.setResultEntityType(EOLoginResponse.class);
        FNHttpUtil.doRequest(this, request, this.showBusy);
    }

    @Override
    public String reLogin(String urlPostFix) {
        BNELoginInfo loginInfo = null;
        if (application().autoLoginEnabled())
            loginInfo = application().savedLoginInfo();

        if (loginInfo == null || isEmptyStr(loginInfo.emailID) || isEmptyStr(loginInfo.password))
            return null;
        loginCredentials = new BNELoginCredentials(loginInfo.readableEmailId(), loginInfo.readablePassword());
        FNHttpRequest request = loginRequest(loginCredentials);
        request.setResultEntityType(EOLoginResponse.class);
        // The login is posted to the configured SSO URL with the REST path for the action id, not
        // through the async FNHttpUtil route.
        FNHttpResponse response = doRequest(new FNHttpUrl(application().appConfigObj().ssoUrl, hwApplication().restPath(request.actionId())), request);
        EOLoginResponse loginResponse = !response.isError() ? (EOLoginResponse) response.resultObject() : null;
        if (loginResponse != null && !loginResponse.isSecondLevelAuthEnabled()) {
            storeLoginResponse(loginResponse);
            return reFetchAppInfo(urlPostFix);
        }
        return null;
    }

    @Override
    public void storeLoginResponse(Object resultObject) {
        EOLoginResponse loginResponse = (EOLoginResponse) resultObject;
        hwApplication().setLoginResponse(loginResponse);
        EOCustUser currentUser = hwApplication().scPK() > 0 ? loginResponse.eoCustUser(hwApplication().scPK()) : null;
        if (currentUser != null) {
            if (currentUser.loginMap != null)
                loginResponse().selectedObjectHash = currentUser.loginMap.selectedObjectHash;

            // Store HWUniqueID on the customer user.
            currentUser.HWUniqueID = loginResponse.HWUniqueID;
        }
    }

    @Override
    public FNHttpRequest loginRequest(Object extraInfo) {
        BNELoginCredentials data = (BNELoginCredentials) extraInfo;
        boolean isEmailLogin = FNUtil.isValidEmail(data.loginID);

        String loginAct = hwApplication().appConfigObj().isDirectUrl ? "RIBLoginBean_authenticateUserMob" : "AjaxBean_loginViaMob";
        FNHttpRequest request = FNHttpUtil.initPostRequest(loginAct, new FNView("loginRequest", getClass().getSimpleName()), hwApplication().actionURLs(loginAct));
        request.addToQueryParamHash(isEmailLogin ? "emailID" : "phoneNumber", data.loginID);
        request.addToQueryParamHash(isEmailLogin ? "passwordHash" : "otp", data.passKey);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("eoAppMainPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("deviceName", hwApplication().deviceName());
        request.addToObjectHash("deviceModel", hwApplication().deviceModel());
        String uniqueID = DeviceUUIDFactory.factory().getDeviceUniqueId();
        request.addToObjectHash("deviceID", uniqueID);
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        String actionId = request.actionId();
        switch (actionId) {
            case "RIBLoginBean_authenticateUserMob":
            case "AjaxBean_login":
            case "AjaxBean_loginViaMob":
            case "AjaxBean_idpLoginViaMob":
            case "AjaxBean_loginAsSupport":
                onUserAuthenticated((EOLoginResponse) response.resultObject());
                break;
            case "AjaxBean_customerData":
                onAppInfoReceived((EOAppInstance) response.resultObject());
                break;
            case "RIBLoginBean_getDataForCustomer":
                onCustomerDataReceived(response);
                break;
            case "EOCustomer_loginViaEmpPin":
            case "EOCustomer_loginViaEmpID":
                onEmployeeAuthenticated((EOCurrentUser) response.resultObject());
                break;
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
        if ("EOCustomer_loginViaEmpID".equals(request.actionId()) || "EOCustomer_loginViaEmpPin".equals(request.actionId())) {
            onEmployeeAuthenticationError(response);
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        if (!response.isError())
            return;

        switch (request.actionId()) {
            case "RIBLoginBean_authenticateUserMob":
            case "AjaxBean_customerData":
            case "AjaxBean_loginViaMob":
            case "AjaxBean_idpLoginViaMob":
            case "AjaxBean_loginAsSupport":
                FNUtil.resetDeviceData();
                break;
            case "RIBLoginBean_getDataForCustomer":
                onCustomerDataErrorDialog(response);
                break;
        }
    }

    /**
     * The checks run in a fixed order: IDP redirect, a single unauthorized user, second-level
     * auth, password reset, and finally storing the credentials and choosing a customer; each
     * branch that opens another screen returns early.
     */
    protected void onUserAuthenticated(EOLoginResponse loginResponse) {
        if (loginResponse == null)
            return;

        FNActivity activity = application().getActivity();
        if (loginResponse.isIDPEnabled) {
            activity.finish();
            SAMLConfig samlConfig = new SAMLConfig();
            String[] urlArray = loginResponse.routeUrl.split("\\?");
            samlConfig.url = urlArray[0];
            samlConfig.autoLoginInfo = urlArray[1];
            samlConfig.cookieName = "idpUserDetails";
            openSAMLActivity(samlConfig);
            return;
        }
        // This check applies only to a single customer user; with several users, access is checked
        // later in storeCurrentUser.
        if (loginResponse.custUserArray.size() == 1 && !loginResponse.custUserArray.get(0).canAccesApp()) {
            showErrorMsg(FNStringUtil.getStringForID(R.string.unauthorized));
            return;
        }
        if (loginResponse.isSecondLevelAuthEnabled()) {
            openIpAuthActivity();
            return;
        }
        if (loginResponse.isResetPasswordPage()) {
            opeChangePasswordPage();
            return;
        }
        // Credentials are saved for auto-login only for normal logins on devices that are not
        // shared.
        if (!isNonEmptyStr(loginCredentials.supportId) && hwApplication().sharedDevice() == null) {
            hwApplication().storeLoginInfo(loginCredentials.loginID, loginCredentials.passKey);
        }
        hwApplication().setLoginResponse(loginResponse);
        authenticateUser(showBusy);
    }

    /**
     * Builds a local login response from the shared device record, with its app URL and ssPK/scPK
     * selection, so later customer steps have a redirect URL and selection before the PIN request
     * goes out.
     */
    private void authenticateEmployee(BNELoginCredentials loginCredentials) {
        EOSharedDevice sharedDevice = hwApplication().sharedDevice();
        EOLoginResponse loginResponse = new EOLoginResponse();
        loginResponse.redirectUrl = sharedDevice.appUrl;
        EOSelectedObject selectedObject = new EOSelectedObject();
        selectedObject.ssPK = sharedDevice.ssPK;
        selectedObject.scPK = sharedDevice.scPK;
        loginResponse.selectedObjectHash = selectedObject;
        hwApplication().setLoginResponse(loginResponse);
        FNHttpRequest request = loginWithEmpIdRequest(loginCredentials);
        request.setResultEntityType(FNUserFactory.factory().userClass());
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    /**
     * The email is stored with a null password; if an upgrade detail is present, the main page
     * opens only when the upgrade dialog is skipped.
     */
    private void onEmployeeAuthenticated(EOCurrentUser currentUser) {
        hwApplication().storeLoginInfo(currentUser.emailID, null);
        if (currentUser.eoAppVcDetail != null) {
            new HWAppUgradeDlgActivity(hwApplication().getActivity(), currentUser.eoAppVcDetail.isStopPrevVersion) {
                @Override
                public void onSkip() {
                    openMainPage(currentUser);
                }
            }.show();
        } else
            openMainPage(currentUser);
    }

    /**
     * Acts only when the server asks for logout: the shared-device row is deleted by key, and
     * device data is reset in the query callback.
     */
    private void onEmployeeAuthenticationError(FNHttpResponse response) {
        if (response.doLogOut) {
            HWQueryRequest queryRequest = new HWQueryRequest(hwApplication().sharedDeviceContentUris());
            queryRequest.transactionType = HWQueryEnum.DB_DELETE;
            queryRequest.selection = "key = ?";
            queryRequest.selectionArgs = HWConstants.SELECTION_ARG_SHAREDDEVICE;

            HWAsynQueryTask.start(queryRequest, EOSharedDevice.class, new HWAsynQueryTask.HWQueryResponseListener() {
                @Override
                public void onQueryResponse(HWQueryResponse result) {
                    if (queryRequest.transactionType == HWQueryEnum.DB_DELETE) {
                        FNUtil.resetDeviceData();
                    }
                }
            });
        }
    }

    /**
     * Attaching the app instance as loginMap lets customerRequest copy its selection into the
     * login response before sending.
     */
    private void onAppInfoReceived(EOAppInstance appInstance) {
        EOCustUser custUser = hwApplication().selectedCustUser();
        if (custUser != null)
            custUser.loginMap = appInstance;
        getCustomerData();
    }

    /**
     * customerRequest returns null when no app is live, and it has already shown the error in that
     * case.
     */
    protected void getCustomerData() {
        FNHttpRequest request = customerRequest();
        if (request == null)
            return;
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    protected void onCustomerDataReceived(final FNHttpResponse response) {
        // FN500 offers to subscribe the app, FN501 reports unauthorized, and any other code treats
        // the result as the current user.
        FNResponseErrorCode code = FNResponseErrorCode.fromIID(response.customErrorCode);
        if (code == FNResponseErrorCode.FN500) {
            new FNAlertDialog(application().getActivity(), true, false) {
                @Override
                public void onConfirmation() {
                    // Setting subscribeApp makes customerRequest send subscribeApp=true on the
                    // retried request.
                    EOCustUser selectedCustomer = hwApplication().selectedCustUser();
                    if (selectedCustomer != null)
                        selectedCustomer.subscribeApp = true;
                    getCustomerData();
                    dismiss();
                }

                @Override
                public void onCancelConfirmation() {
                    // On the customer picker the reset is skipped so another customer can be
                    // chosen.
                    if (!(application().getActivity() instanceof HWCustomerActivity)) {
                        errorOnCustomerData(response);
                    }
                    dismiss();
                }
            }.show(String.format(FNStringUtil.getStringForID(R.string.app_not_subscribed), application().appName()));


        } else if (code == FNResponseErrorCode.FN501) {
            new FNAlertDialog(application().getActivity()) {
                @Override
                public void onDefault() {
                    if (!(application().getActivity() instanceof HWCustomerActivity)) {
                        FNUtil.resetDeviceData();
                    }
                }
            }.show(FNStringUtil.getStringForID(R.string.unauthorized));
        } else {
            FNActivity activity = application().getActivity();
            final EOCurrentUser currentUser = (EOCurrentUser) response.resultObject();
            if (currentUser != null && currentUser.eoAppVcDetail != null) {
                // Falls back to the helper's activity when the application reports none.
                new HWAppUgradeDlgActivity(activity != null ? activity : hwApplication().getActivity(), currentUser.eoAppVcDetail.isStopPrevVersion) {
                    @Override
                    public void onSkip() {
                        openMainPage(currentUser);
                    }
                }.show();
            } else {
                openMainPage(currentUser);
            }
        }
    }

    private void onCustomerDataErrorDialog(FNHttpResponse response) {
        if (!(application().getActivity() instanceof HWCustomerActivity)) {
            errorOnCustomerData(response);
        }
    }

    /**
     * storeCurrentUser returns null or empty on success; only then is the main activity started
     * with NEW_TASK|CLEAR_TASK, which removes the login screens from the back stack.
     */
    protected void openMainPage(EOCurrentUser currentUser) {
        String errorMsg = storeCurrentUser(currentUser);
        if (isEmptyStr(errorMsg)) {
            Intent intent = new Intent(hwApplication().getActivity(), FNMainActivityFactory.factory().activityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The notification and menu id are forwarded once; both are cleared only when a
            // notification was present.
            if (loginCredentials != null) {
                intent.putExtra("defaultMenuID", loginCredentials.defaultMenuID);
                if (loginCredentials.eoNotification != null) {
                    intent.putExtra("eoNotification", loginCredentials.eoNotification);
                    loginCredentials.eoNotification = null;
                    loginCredentials.defaultMenuID = null;
                }
            }

            // The wizard starts when the app is not configured or a site-based app has zero sites,
            // and only the zero-sites case jumps to wizard index 1.
            if (!application().isAppConfigured() || (application().isSiteBased() && currentUser.siteCount() == 0)) {
                if (application().isSiteBased() && currentUser.siteCount() == 0)
                    hwApplication().setWizardIndex(1);
                intent.putExtra("isStartWizard", true);
            }
            userDetails = null;
            application().startActivity(intent, false);
        } else {
            showErrorMsg(errorMsg);
        }
    }

    /**
     * A saved customer user (looked up with the notification) goes through app info first; failing
     * that, a single-user response uses the selected user directly for customer data; otherwise
     * the customer picker opens.
     */
    public void authenticateUser(boolean showBusy) {
        this.showBusy = showBusy;
        EOCustUser currentUser = hwApplication().savedCustUser(loginCredentials.eoNotification);
        boolean siteCall = false;
        if (currentUser != null) {
            siteCall = true;
        } else if (hwApplication().getLoginResponse().custUserArray.size() == 1) {
            currentUser = hwApplication().selectedCustUser();
        }
        if (currentUser != null) {
            hwApplication().putScPk(currentUser.eoCustomer().primaryKey);
            if (siteCall) {
                getAppInfo(this.showBusy, currentUser);
            } else {
                getCustomerData();
            }
        } else {
            // Multiple login scenario
            application().startActivityFinishOld(HWCustomerActivity.class);
        }
    }

    /**
     * Logs in with the support user's email and password hash on behalf of the account given by
     * supportId.
     */
    protected FNHttpRequest loginSupportRequest(BNELoginCredentials loginCredentials) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_loginAsSupport", new FNView("loginSupportRequest", getClass().getSimpleName()), hwApplication().actionURLs("AjaxBean_loginAsSupport"));
        request.addToQueryParamHash("altaUserEmailID", loginCredentials.loginID);
        request.addToQueryParamHash("passwordHash", loginCredentials.passKey);
        request.addToQueryParamHash("emailID", loginCredentials.supportId);
        request.addToQueryParamHash("isMobileReq", true);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        return request;
    }

    /**
     * headerID carries the stored scPK, which authenticateEmployee took from the shared device;
     * the URL comes from application() and not hwApplication().
     */
    private FNHttpRequest loginWithEmpIdRequest(BNELoginCredentials loginCredentials) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOCustomer_loginViaEmpPin", new FNView("loginWithEmpId", getClass().getSimpleName()), application().actionURLs("EOCustomer_loginViaEmpPin"));
        request.addToQueryParamHash("headerID", hwApplication().scPK());
        request.addToQueryParamHash("pin", loginCredentials.pin);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("saPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("deviceName", hwApplication().deviceName());
        request.addToObjectHash("deviceModel", hwApplication().deviceModel());
        String uniqueID = DeviceUUIDFactory.factory().getDeviceUniqueId();
        request.addToObjectHash("deviceID", uniqueID);
        request.addToObjectHash("sendZipData", false);
        return request;
    }

    /**
     * The credentials travel with the intent so the IP auth screen can continue this login.
     */
    private void openIpAuthActivity() {
        Intent ipAuthIntent = new Intent(application().getActivity(), HWIpAuthActivity.class);
        ipAuthIntent.putExtra("loginCredentials", loginCredentials);
        application().startActivity(ipAuthIntent, false);
    }

    private void opeChangePasswordPage() {
        Intent changePasswordIntent = new Intent(application().getActivity(), HWResetPwdActivity.class);
        changePasswordIntent.putExtra("empEmailID", loginCredentials.loginID);
        application().startActivity(changePasswordIntent, false);
    }

    /**
     * Without a selected customer user, scPK and altaUserPK come from the selected object (scPK,
     * sauPK); with one but no alta user, altaUserPK falls back to smobuPK.
     */
    protected FNHttpRequest customerRequest() {
        EOCustUser currentUser = hwApplication().selectedCustUser();
        Long scPK = currentUser != null ? currentUser.eoCustomer().primaryKey : selectedObject().scPK;
        Long altaUserId = currentUser != null ? ((isNonEmpty(currentUser.eoAltaUser())) ? currentUser.eoAltaUser().primaryKey : selectedObject().smobuPK) : selectedObject().sauPK;
        //Store session data
        if (currentUser != null && currentUser.loginMap != null)
            loginResponse().selectedObjectHash = currentUser.loginMap.selectedObjectHash;
        EOLoginResponse loginResponse = loginResponse();
        // A null redirect URL, or one containing "noAppLive", stops the request and shows the
        // no-app-live message.
        if (loginResponse != null && (loginResponse.redirectUrl() == null || loginResponse.redirectUrl().contains("noAppLive"))) {
            showErrorMsg(FNStringUtil.getStringForID(R.string.noAppLive));
            return null;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_getDataForCustomer", new FNView("customerRequest", getClass().getSimpleName()), hwApplication().actionURLs("RIBLoginBean_getDataForCustomer"));
        request.addToQueryParamHash("scPK", scPK);
        request.addToQueryParamHash("saPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("altaUserPK", altaUserId);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("versionName", hwApplication().versionName());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("sendZipData", false);
        request.addToQueryParamHash("appType", hwApplication().appType());
        if (currentUser != null)
            request.addToObjectHash("subscribeApp", currentUser.subscribeApp);
        // Uses the customer user's unique id when it is non-empty, else the login response's.
        request.addHeader("HWUniqueID",
                (currentUser != null && isNonEmptyStr(currentUser.gethwUniqueID())) ?
                        currentUser.gethwUniqueID() : loginResponse().HWUniqueID);
        request.setResultEntityType(FNUserFactory.factory().userClass());
        return request;
    }

    /**
     * A customer user with an empty email is identified by phoneNumber, otherwise by emailID;
     * without a customer user, only device fields are sent.
     */
    protected FNHttpRequest appInfoRequest() {
        EOCustUser custUser = hwApplication().selectedCustUser();
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_customerData", new FNView("appInfoRequest", getClass().getSimpleName()), application().actionURLs("AjaxBean_customerData"));
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        if (custUser != null) {
            request.addToObjectHash(isEmpty(custUser.emailID) ? "phoneNumber" : "emailID",
                    isEmpty(custUser.emailID) ? custUser.phoneNumber : custUser.emailID);
            request.addToObjectHash("scPK", custUser.eoCustomer().primaryKey);
        }
        request.setResultEntityType(EOAppInstance.class);
        return request;
    }

    /**
     * Blocking counterpart of the app-info and customer-data chain used by reLogin. App info is
     * fetched only when the customer user has no unique id, and the redirect URL is returned only
     * if that id is non-empty when checked again and reFetchCustomer succeeds.
     */
    protected String reFetchAppInfo(String urlPostFix) {
        EOCustUser custUser = hwApplication().selectedCustUser();
        if (custUser == null)
            return null;
        FNHttpRequest request;
        FNHttpResponse response;
        if (isEmptyStr(custUser.gethwUniqueID())) {
            request = appInfoRequest();
            response = doRequest(new FNHttpUrl(application().appConfigObj().ssoUrl, hwApplication().restPath(request.actionId())), request);
            if (response != null && !response.responseMsg.isError) {
                custUser.loginMap = (EOAppInstance) response.resultObject();
                loginResponse().selectedObjectHash = custUser.loginMap.selectedObjectHash;
            }
        }
        String redirectURL = loginResponse().redirectUrl();
        return (isNonEmptyStr(custUser.gethwUniqueID()) && reFetchCustomer(redirectURL, urlPostFix)) ? redirectURL : null;
    }

    /**
     * Returns false on a null request, an error or no user, and also when a stop-previous-version
     * upgrade is stored. That upgrade check is skipped when urlPostFix equals the logout action,
     * ignoring case.
     */
    private boolean reFetchCustomer(String redirectUrl, String urlPostFix) {
        FNHttpRequest request = customerRequest();
        if (request == null)
            return false;
        request.setResultEntityType(FNUserFactory.factory().userClass());
        FNHttpResponse response = doRequest(new FNHttpUrl(redirectUrl, hwApplication().restPath(request.actionId())), request);
        EOCurrentUser currentUser = !response.isError() ? (EOCurrentUser) response.resultObject() : null;
        if (currentUser == null)
            return false;
        EOAppVCDetail ugradeVersionDetail = (!isNonEmptyStr(urlPostFix) || !urlPostFix.equalsIgnoreCase("RIBLoginBean_logoutUserMob")) ? currentUser.eoAppVcDetail : null;
        if (ugradeVersionDetail != null && ugradeVersionDetail.isStopPrevVersion) {
            hwApplication().setAppUpgradeDetail(ugradeVersionDetail);
            return false;
        }

        return isEmptyStr(storeCurrentUser(currentUser));
    }

    /**
     * Returns an error message or null, checking in order: no user (network error), no app access,
     * and an unconfigured app. Only after all checks pass are the user, its sauPK and scPK stored.
     */
    protected String storeCurrentUser(EOCurrentUser currentUser) {
        EOCustUser selectedUser = hwApplication().selectedCustUser();
        if (currentUser == null) {
            return FNStringUtil.getStringForID(R.string.networkErrorOccured);
        } else if (!currentUser.canAccesApp()) {
            return FNStringUtil.getStringForID(R.string.unauthorized);
        } else if (!hwApplication().isStandalone() && (!application().isAppConfigured(currentUser.selectedObjectHash.getwIndex()) || (application().isSiteBased() && currentUser.siteCount() == 0))
                && !(application().allowSignup() && currentUser.canConfigureApp())) {
            // A user who may configure the app through signup is let through.
            return FNStringUtil.getStringForID(R.string.app_not_configured);
        }
        // store data
        hwApplication().setLoggedInUser(currentUser);
        // Picks sauPK the same way customerRequest picks altaUserPK, so the stored selection
        // matches what was requested.
        currentUser.selectedObjectHash.sauPK = (selectedUser != null) ? ((isNonEmpty(selectedUser.eoAltaUser())) ? selectedUser.eoAltaUser().primaryKey : selectedObject().smobuPK) : selectedObject().sauPK;
        hwApplication().putScPk((selectedUser != null) ? selectedUser.eoCustomer().primaryKey : selectedObject().scPK);
        return null;
    }

    /**
     * Sends on the calling thread and deserializes into the request's result type only when the
     * request asks for response processing.
     */
    protected FNHttpResponse doRequest(FNHttpUrl httpUrl, FNHttpRequest request) {
        FNHttpClient httpClient = new FNHttpClient(httpUrl, request.postContent(), request.requestHeaders(), request.contentType(), request.resultType(), request.isVerifyHostName());
        FNHttpResponse response = httpClient.doRequest(request.requestMethod());
        if (request.doResponseProcessing()) {
            response.deserializeResult(request.resultEntityType(), request.resultKey());
        }
        return response;
    }

    /**
     * Overridable hook; by default any customer-data error wipes device data.
     */
    protected void errorOnCustomerData(FNHttpResponse response) {
        FNUtil.resetDeviceData();
    }

    /**
     * On dismiss, the customer picker is flagged to log out; any other screen except the login
     * screen resets device data, and a null activity does nothing more.
     */
    private void showErrorMsg(String errorMsg) {
        final FNActivity activity = application().getActivity();
        new FNAlertDialog(activity, false, true) {
            @Override
            public void onClick(View view) {
                dismiss();
                if (activity instanceof HWCustomerActivity) {
                    ((HWCustomerActivity) activity).willLogoutOnCalvolia = true;
                } else if (activity != null && !(activity instanceof FNLoginActivity)) {
                    FNUtil.resetDeviceData();
                }
            }
        }.show(errorMsg);
    }
}
