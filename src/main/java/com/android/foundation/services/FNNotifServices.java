package com.android.foundation.services;

import android.content.Context;

import com.android.foundation.entity.EONotification;

/**
 * Opens the page a push notification names, when the app is started from it.
 */
public abstract class FNNotifServices {

    protected Context context;
    protected EONotification eoNotification;

    public FNNotifServices() {
    }

    public void onCreate(Context context, EONotification eoNotification) {
        this.context = context;
        this.eoNotification = eoNotification;
        navigateToPage();
    }

    protected abstract void navigateToPage();
}
