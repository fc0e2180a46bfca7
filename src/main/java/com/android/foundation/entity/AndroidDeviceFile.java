/*
 * Holds a device item's id, whether it is a contact photo, its photo Uri and whether the user has
 * selected it.
 */
package com.android.foundation.entity;

import android.net.Uri;

import com.android.foundation.FNObject;
import com.android.foundation.FNTransient;

/**
 * A file or contact on the device.
 */
public class AndroidDeviceFile extends FNObject {

    public int id;
    public boolean isContactPhoto;
    @FNTransient
    public Uri photoUri;
    public boolean selected;

    public AndroidDeviceFile() {
    }

    public int getId() {
        return id;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Only the selection flag has a setter; the other fields are written directly.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
