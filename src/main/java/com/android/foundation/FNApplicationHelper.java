package com.android.foundation;

/**
 * Hands out the running application to code that has no context of its own.
 */
public class FNApplicationHelper {

    public static FNApplication application() {
        return FNApplication.instance;
    }

    public static <T> T application(Class<T> applicationClass) {
        return applicationClass.cast(FNApplication.instance);
    }
}
