package com.android.foundation.filepicker.model;

import android.util.Base64;

/**
 * A file the user picked: its name, type and bytes.
 */
public class MediaFile {

    public final String name;
    public final String mimeType;
    public final byte[] bytes;

    public MediaFile(String name, String mimeType, byte[] bytes) {
        this.name = name;
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    /**
     * The bytes in Base64, as requests carry files.
     */
    public String getEncodedString() {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
