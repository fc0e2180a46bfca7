package com.calvolia.foundation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.foundation.FNApplication;
import com.android.foundation.FNGson;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.EONotification;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNNotifServicesFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.services.HWLoginServices;
import com.calvolia.foundation.services.HWNotifServices;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The company layer's application: its screens and services, the server's addresses, the login
 * answer with the chosen organisation and site, and the set-up wizard's progress.
 */
public abstract class HWApplication extends FNApplication {

    /**
     * The system property that points the app at another server than production.
     */
    public static final String SERVER_URL_PROPERTY = "hw.server.url";

    private EOLoginResponse loginResponse;

    @Override
    public void onCreate() {
        super.onCreate();
        FNLoginActivityFactory.factory().setActivityClass(HWLoginActivity.class);
        FNMainActivityFactory.factory().setActivityClass(HWMainActivity.class);
        FNUserFactory.factory().setUserClass(EOCurrentUser.class);
        FNLoginServiceFactory.setService(new HWLoginServices());
        FNNotifServicesFactory.setService(new HWNotifServices());
    }

    @Override
    public String configServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, HWConstants.HW_PROD_URL);
    }

    public String restPath(Object actionId) {
        return "rest/" + actionId;
    }

    /**
     * Login and account actions (AjaxBean_*) go to the login server; the rest to the
     * organisation's app server once the login has named it.
     */
    @Override
    public ArrayList<FNHttpUrl> actionURLs(String actionId) {
        String redirectUrl = loginResponse != null ? loginResponse.redirectUrl() : null;
        String base = actionId.startsWith("AjaxBean_") || FNObjectUtil.isEmptyStr(redirectUrl) ? appConfigObj().ssoUrl : redirectUrl;
        return new ArrayList<>(Collections.singletonList(new FNHttpUrl(base, restPath(actionId))));
    }

    @Override
    public Map<String, String> sessionHeaders() {
        EOCustUser custUser = loginResponse != null ? selectedCustUser() : null;
        String uniqueId = custUser != null && FNObjectUtil.isNonEmptyStr(custUser.gethwUniqueID()) ? custUser.gethwUniqueID()
                : loginResponse != null ? loginResponse.HWUniqueID : null;
        return uniqueId != null ? Collections.singletonMap("HWUniqueID", uniqueId) : Collections.emptyMap();
    }

    @Override
    public Object selectedObjectForRequest() {
        return selectedObject();
    }

    @Override
    public EOCurrentUser getLoggedInUser() {
        return (EOCurrentUser) super.getLoggedInUser();
    }

    /**
     * Sets the user; with makeCurrent, the user's selection also becomes the login's.
     */
    public void setLoggedInUser(EOCurrentUser user, boolean makeCurrent) {
        setLoggedInUser(user);
        if (makeCurrent && user != null && loginResponse != null) {
            loginResponse.selectedObjectHash = user.selectedObjectHash;
        }
    }

    public EOLoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(EOLoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /**
     * The organisation, site and wizard step the user works in.
     */
    public EOSelectedObject selectedObject() {
        EOCurrentUser user = getLoggedInUser();
        if (user != null && user.selectedObjectHash != null) {
            return user.selectedObjectHash;
        }
        return loginResponse != null ? loginResponse.selectedObjectHash : null;
    }

    /**
     * The key of the organisation chosen last, 0 when none.
     */
    public Long scPK() {
        BNELoginInfo info = savedLoginInfo();
        return info != null && info.scPK != null ? info.scPK : 0L;
    }

    public void putScPk(long scPK) {
        BNELoginInfo info = savedLoginInfo();
        if (info == null) {
            info = new BNELoginInfo();
        }
        info.scPK = scPK;
        saveLoginInfo(info);
        EOSelectedObject selected = selectedObject();
        if (selected != null && scPK > 0) {
            selected.scPK = scPK;
        }
    }

    /**
     * The user of the chosen organisation in the login answer.
     */
    public EOCustUser selectedCustUser() {
        return loginResponse != null ? loginResponse.eoCustUser(scPK()) : null;
    }

    /**
     * The user of the organisation chosen before (or that a notification names), when the login
     * answer lists several; null when the user must choose.
     */
    public EOCustUser savedCustUser(EONotification notification) {
        long scPK = notification != null && notification.customerPK > 0 ? notification.customerPK : scPK();
        if (loginResponse == null || scPK <= 0 || loginResponse.custUserArray.size() < 2) {
            return null;
        }
        return loginResponse.custUserForCustomer(scPK);
    }

    public void storeLoginInfo(EOLoginResponse response) {
        storeLoginInfo(response.emailID(), null);
    }

    public void storeLoginInfo(String emailID, Object password) {
        storeLoginInfo(emailID, password != null ? password.toString() : null);
    }

    public void setWizardIndex(int wizardIndex) {
        EOSelectedObject selected = selectedObject();
        if (selected != null) {
            selected.setwIndex(wizardIndex);
        }
    }

    @Override
    public boolean isAppConfigured() {
        EOSelectedObject selected = selectedObject();
        return isAppConfigured(selected != null ? selected.getwIndex() : null);
    }

    /**
     * Configured once the wizard has passed its last step.
     */
    @Override
    public boolean isAppConfigured(Integer wizardIndex) {
        return wizardIndex != null && wizardIndex > maxMobAppWizIndex();
    }

    /**
     * The last wizard step of the organisation's global set-up.
     */
    public int maxGlbWIndex() {
        return 1;
    }

    /**
     * The last wizard step of this app's set-up for the organisation.
     */
    public int maxCustAppWIndex() {
        return 2;
    }

    /**
     * The last wizard step the app runs itself.
     */
    public int maxMobAppWizIndex() {
        return maxCustAppWIndex();
    }

    public boolean isCustAppWizardOptional() {
        return false;
    }

    public boolean isStandalone() {
        return false;
    }

    public boolean isZipSchedules() {
        return eoAppMainPk() == HWConstants.ZIPSCH_PK;
    }

    public boolean isSettingPageEnable() {
        return false;
    }

    public boolean isWebBasedConfigurationDone() {
        return true;
    }

    public boolean webBasedConfig() {
        return false;
    }

    public boolean isDeviceSharingEnable() {
        return true;
    }

    public boolean enablePinBasedLogin() {
        return true;
    }

    /**
     * The shared device this device is set up as, read from the app's store; null when it is
     * not one.
     */
    public EOSharedDevice sharedDevice() {
        try (Cursor cursor = getContentResolver().query(sharedDeviceContentUris().get(0), null,
                HWConstants.WHERE_CLAUSE_COL_KEY, HWConstants.SELECTION_ARG_SHAREDDEVICE, null)) {
            return cursor != null && cursor.moveToFirst()
                    ? FNGson.store().fromJson(EOSharedDevice.class, cursor.getString(cursor.getColumnIndexOrThrow("value"))) : null;
        }
    }

    /**
     * The rows of the app's own key/value store, where the shared device is kept.
     */
    public ArrayList<Uri> sharedDeviceContentUris() {
        return new ArrayList<>(Collections.singletonList(
                Uri.parse("content://" + getPackageName() + "." + HWConstants.CONTENT_PROVIDER_KEY + "/key_value")));
    }

    public String appType() {
        return "Android";
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The push token of this device; the app registers for none, so it is empty.
     */
    public String deviceToken() {
        return "";
    }

    public void cancelAllNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public void rateAppOnStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HWConstants.PLAY_STORE_MARKET_PREFIX + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HWConstants.PLAY_STORE_URL_PREFIX + getPackageName()));
        }
        startActivity(intent, true);
    }
}
