package com.android.foundation.factory;

/**
 * Names the app's Main screen, which the application sets at start-up.
 */
public class FNMainActivityFactory {

    private static final FNMainActivityFactory factory = new FNMainActivityFactory();
    private Class<?> activityClass;

    public static FNMainActivityFactory factory() {
        return factory;
    }

    public Class<?> activityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
