package com.android.foundation.factory;

/**
 * Names the app's class of the logged-in user, which the application sets at start-up.
 */
public class FNUserFactory {

    private static final FNUserFactory factory = new FNUserFactory();
    private Class<?> userClass;

    public static FNUserFactory factory() {
        return factory;
    }

    public Class<?> userClass() {
        return userClass;
    }

    public void setUserClass(Class<?> userClass) {
        this.userClass = userClass;
    }
}
