package com.android.foundation.factory;

import com.android.foundation.services.FNNotifServices;

/**
 * Hands out the app's notification service, which the application sets at start-up.
 */
public class FNNotifServicesFactory {

    private static FNNotifServices service;

    public static FNNotifServices service() {
        return service;
    }

    public static void setService(FNNotifServices notifServices) {
        service = notifServices;
    }
}
