package com.android.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNObjectUtil;
import com.google.gson.reflect.TypeToken;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework's application: the app's settings, the screen in front, the server's addresses,
 * and what the app keeps between starts (configuration, login, errors not yet reported).
 */
public abstract class FNApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String PLAY_STORE_INSTALLER = "com.android.vending";
    private static final String PREFERENCES = "fn_application";
    private static final String SSO_OBJ = "ssoObj";
    private static final String LOGIN_INFO = "login_info";
    private static final String EXCEPTIONS = "persisted_exceptions";

    static FNApplication instance;

    private FNActivity activity;
    private FNUser loggedInUser;
    private AppConfigObj appConfigObj;
    private EOAppVCDetail appUpgradeDetail;
    public FNMenuItem lastClickedMenu;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        // The server keeps the session in a cookie, which every request sends back.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * The key of this app among the company's apps.
     */
    public abstract int eoAppMainPk();

    /**
     * The address of the server the app's configuration comes from.
     */
    public abstract String configServerUrl();

    /**
     * The addresses an action is posted to.
     */
    public abstract ArrayList<FNHttpUrl> actionURLs(String actionId);

    // ---- The screen in front

    public FNActivity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        if (created instanceof FNActivity) {
            activity = (FNActivity) created;
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (resumed instanceof FNActivity) {
            activity = (FNActivity) resumed;
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }

    /**
     * Opens a screen; the one in front closes unless keepCurrent.
     */
    public void startActivity(Class<?> activityClass, Bundle extras, boolean keepCurrent) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent, keepCurrent);
    }

    public void startActivity(Class<?> activityClass, boolean keepCurrent) {
        startActivity(activityClass, null, keepCurrent);
    }

    public void startActivity(Intent intent, boolean keepCurrent) {
        FNActivity current = activity;
        if (current != null) {
            current.startActivity(intent);
            if (!keepCurrent) {
                current.finish();
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void startActivityFinishOld(Class<?> activityClass) {
        startActivity(activityClass, null, false);
    }

    /**
     * Forgets the login and the session and opens the login screen on its own.
     */
    public void resetDeviceData() {
        removePersisted(LOGIN_INFO);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        setLoggedInUser(null);
        Intent intent = new Intent(this, FNLoginActivityFactory.factory().activityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent, false);
    }

    // ---- The app's settings

    public boolean isRestrictNonPlayStoreApp() {
        return true;
    }

    /**
     * Whether Android records an installer other than the Play Store.
     */
    public boolean isInstalledFromOtherSources() {
        try {
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName()
                    : getPackageManager().getInstallerPackageName(getPackageName());
            return !PLAY_STORE_INSTALLER.equals(installer);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public boolean isAuthenticationRequired() {
        return true;
    }

    public boolean waitForNetworkOnAppStartup() {
        return true;
    }

    public boolean loadServerUrl() {
        return true;
    }

    public boolean loadSSOConfig() {
        return true;
    }

    public boolean autoLoginEnabled() {
        return true;
    }

    /**
     * Whether the app's set-up is done for the user's organisation.
     */
    public boolean isAppConfigured() {
        return true;
    }

    public boolean isAppConfigured(Integer wizardIndex) {
        return true;
    }

    /**
     * Whether the user works in a site, which the set-up must create.
     */
    public boolean isSiteBased() {
        return true;
    }

    /**
     * Whether what a user sees depends on being an employee of the site.
     */
    public boolean isEmployeeBased() {
        return false;
    }

    /**
     * Whether a new business can sign up from the app.
     */
    public boolean allowSignup() {
        return true;
    }

    public boolean refetchServerTimeOnMainActivityResume() {
        return true;
    }

    /**
     * The name of a view id, such as "saveButton"; null for none.
     */
    public String resourceNameById(int id) {
        try {
            return getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String versionNameString() {
        return "v" + versionName();
    }

    public String appName() {
        return getString(getApplicationInfo().labelRes);
    }

    public String appNameWithoutSpace() {
        return appName().replace(" ", "");
    }

    public String deviceOS() {
        return "Android";
    }

    public String deviceOSBuildNumber() {
        return Build.VERSION.RELEASE;
    }

    public String deviceType() {
        return "Mobile";
    }

    public String deviceModel() {
        return Build.MODEL;
    }

    /**
     * Letters typed before places are searched, when the server names no count.
     */
    public int defaultCharCountForPlaceSearch() {
        return 3;
    }

    // ---- What the app keeps

    public SharedPreferences sharedPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    public String getPersistedString(String key) {
        return sharedPreferences().getString(key, null);
    }

    public void persistString(String key, String value) {
        sharedPreferences().edit().putString(key, value).apply();
    }

    public void removePersisted(String key) {
        sharedPreferences().edit().remove(key).apply();
    }

    /**
     * The environment the app works in: the one chosen at the last start.
     */
    public AppConfigObj appConfigObj() {
        if (appConfigObj == null) {
            appConfigObj = FNGson.store().fromJson(AppConfigObj.class, getPersistedString(SSO_OBJ));
        }
        return appConfigObj;
    }

    /**
     * Chooses the environment of a plain login, the first that is not a SAML one, and keeps it.
     */
    public void setDefaultSSOConfig(ArrayList<AppConfigObj> configs) {
        AppConfigObj chosen = configs.get(0);
        for (AppConfigObj config : configs) {
            if (!config.isSAMLEnabled) {
                chosen = config;
                break;
            }
        }
        appConfigObj = chosen;
        persistString(SSO_OBJ, FNGson.store().toJson(chosen));
    }

    public FNUser getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(FNUser user) {
        loggedInUser = user;
    }

    /**
     * Keeps a value of a flow (such as a sign-up) between its screens.
     */
    public void storeAppData(String key, Object value) {
        persistString("appData_" + key, FNGson.store().toJson(value));
    }

    public <T> T appDataForKey(String key, Class<T> type) {
        return FNGson.store().fromJson(type, getPersistedString("appData_" + key));
    }

    public void removeStoredAppDataForKey(String key) {
        removePersisted("appData_" + key);
    }

    /**
     * Forgets the menu entry last opened, so the new site opens on the first.
     */
    public void removeStoredMenuData() {
        lastClickedMenu = null;
    }

    /**
     * Forgets what was kept of the last site: the app keeps nothing per site.
     */
    public void removeStoredSiteData() {
    }

    public void storeLoginInfo(String emailID, String password) {
        BNELoginInfo info = BNELoginInfo.create(emailID, password, savedLoginInfo());
        persistString(LOGIN_INFO, FNGson.store().toJson(info));
    }

    /**
     * The login kept for the next start; null after a log-out.
     */
    public BNELoginInfo savedLoginInfo() {
        return FNGson.store().fromJson(BNELoginInfo.class, getPersistedString(LOGIN_INFO));
    }

    protected void saveLoginInfo(BNELoginInfo info) {
        persistString(LOGIN_INFO, FNGson.store().toJson(info));
    }

    // ---- Requests

    /**
     * Headers every request carries, such as the session.
     */
    public Map<String, String> sessionHeaders() {
        return Collections.emptyMap();
    }

    /**
     * What the user has selected (organisation, site), sent with every request.
     */
    public Object selectedObjectForRequest() {
        return null;
    }

    public void setAppUpgradeDetail(EOAppVCDetail detail) {
        appUpgradeDetail = detail;
    }

    public boolean isAppUpgradeAvailable() {
        return appUpgradeDetail != null;
    }

    /**
     * Whether requests stop for the upgrade prompt: only when the old version may no longer run.
     */
    public boolean showAppUpgradeDlg() {
        return appUpgradeDetail != null && appUpgradeDetail.isStopPrevVersion;
    }

    /**
     * Keeps a failed request to report at the next start.
     */
    public synchronized void persistException(String actionId, Throwable exception) {
        List<String> errors = persistedExceptions();
        errors.add(actionId + ": " + exception);
        persistString(EXCEPTIONS, FNGson.store().toJson(errors));
    }

    private List<String> persistedExceptions() {
        List<String> errors = FNGson.store().fromJson(new TypeToken<ArrayList<String>>() {
        }.getType(), getPersistedString(EXCEPTIONS));
        return errors != null ? errors : new ArrayList<>();
    }

    /**
     * Reports the kept errors to the server; they are forgotten once it takes them. Runs on the
     * calling thread.
     */
    public synchronized void sendPersistedException() {
        List<String> errors = persistedExceptions();
        if (errors.isEmpty() || appConfigObj() == null || FNObjectUtil.isEmptyStr(appConfigObj().ssoUrl)) {
            return;
        }
        Map<String, Object> content = new HashMap<>();
        content.put("actionID", "AjaxBean_logMobException");
        content.put("objectHash", Collections.singletonMap("exceptions", errors));
        boolean taken = !new FNHttpClient(new FNHttpUrl(appConfigObj().ssoUrl, "rest/AjaxBean_logMobException"),
                FNGson.store().toJson(content), sessionHeaders(), "application/json", "json", true)
                .doRequest("POST").isError();
        if (taken) {
            removePersisted(EXCEPTIONS);
        }
    }
}
