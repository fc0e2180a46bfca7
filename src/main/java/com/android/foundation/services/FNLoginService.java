package com.android.foundation.services;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.activities.FNSAMLActivity;

/**
 * The app's login: by credentials, by the saved login, by a web (SAML) login, and again when a
 * session has ended.
 */
public abstract class FNLoginService implements IHttpCallback {

    public FNLoginService() {
    }

    public abstract void authenticateUser(boolean showBusy, Object extraInfo);

    public abstract void autoLogin(BNELoginInfo loginInfo, boolean showBusy);

    public abstract void getAppInfo(boolean showBusy, Object extraInfo);

    public abstract FNHttpRequest loginRequest(Object extraInfo);

    /**
     * Logs in again on the calling thread; the address to repeat the request at, or null.
     */
    public abstract String reLogin(String actionId);

    public abstract void storeLoginResponse(Object resultObject);

    /**
     * Finishes a web login with what its cookie carried.
     */
    public abstract void authenticateSAMLUser(String samlDetails, boolean showBusy);

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    /**
     * Opens the web login of the app's environment.
     */
    public void startSAMLLogin() {
        SAMLConfig config = new SAMLConfig();
        config.url = application().appConfigObj().ssoUrl;
        config.cookieName = "samlAuthToken";
        openSAMLActivity(config);
    }

    public void openSAMLActivity(SAMLConfig config) {
        application().startActivity(FNSAMLActivity.intent(application(), config), false);
    }

    public boolean isEmpty(Object value) {
        return FNObject.isEmptyObject(value);
    }

    public boolean isEmptyStr(String value) {
        return FNObject.isEmptyObject(value);
    }

    public boolean isNonEmpty(Object value) {
        return !FNObject.isEmptyObject(value);
    }

    public boolean isNonEmptyStr(String value) {
        return !FNObject.isEmptyObject(value);
    }
}
