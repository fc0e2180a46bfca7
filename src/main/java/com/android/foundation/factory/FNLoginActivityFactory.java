package com.android.foundation.factory;

/**
 * Names the app's Login screen, which the application sets at start-up.
 */
public class FNLoginActivityFactory {

    private static final FNLoginActivityFactory factory = new FNLoginActivityFactory();
    private Class<?> activityClass;

    public static FNLoginActivityFactory factory() {
        return factory;
    }

    public Class<?> activityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
