package com.android.foundation;

import android.app.Application;
import android.os.Build;

import com.android.foundation.entity.FNUser;

/**
 * The framework's application: device facts, the logged-in user and the app's settings.
 */
public abstract class FNApplication extends Application {

    static FNApplication instance;

    private FNUser loggedInUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The key of this app among the company's apps.
     */
    public abstract int eoAppMainPk();

    public FNUser getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(FNUser user) {
        loggedInUser = user;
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
}
