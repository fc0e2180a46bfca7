package com.android.foundation.factory;

import com.android.foundation.services.FNLoginService;

/**
 * Hands out the app's login service, which the application sets at start-up.
 */
public class FNLoginServiceFactory {

    private static FNLoginService service;

    public static FNLoginService factory() {
        return service;
    }

    public static void setService(FNLoginService loginService) {
        service = loginService;
    }
}
