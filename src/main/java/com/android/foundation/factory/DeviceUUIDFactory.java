/*
 * Keeps a random UUID for this installation in shared preferences. The first factory() call reads
 * the stored id, or creates and stores one, and later calls reuse that same instance.
 */
package com.android.foundation.factory;

import android.content.SharedPreferences;

import com.android.foundation.FNApplicationHelper;

import java.util.UUID;

/**
 * This installation's id: made once and kept.
 */
public class DeviceUUIDFactory {

    private static final String PREFS = "device_id";
    private static DeviceUUIDFactory factory;
    private final String uniqueId;

    private DeviceUUIDFactory() {
        SharedPreferences prefs = FNApplicationHelper.application().getSharedPreferences(PREFS, 0);
        String id = prefs.getString(PREFS, null);
        // The id is absent on first run or after the app's data is cleared. apply writes the new
        // id asynchronously, while uniqueId is usable at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS, id).apply();
        }
        uniqueId = id;
    }

    public static synchronized DeviceUUIDFactory factory() {
        if (factory == null) {
            factory = new DeviceUUIDFactory();
        }
        return factory;
    }

    public String getDeviceUniqueId() {
        return uniqueId;
    }
}
