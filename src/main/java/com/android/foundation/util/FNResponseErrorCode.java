package com.android.foundation.util;

/**
 * Error codes: FN* come from the server, MOB* from the device.
 */
public enum FNResponseErrorCode {
    /** The organisation has not subscribed to the app. */
    FN500,
    /** The user may not use the app. */
    FN501,
    /** The device has no network. */
    MOB000,
    /** The server could not be reached or answered with no usable result. */
    MOB001;

    /**
     * The code with that name; null for anything else.
     */
    public static FNResponseErrorCode fromIID(Object code) {
        for (FNResponseErrorCode value : values()) {
            if (value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
