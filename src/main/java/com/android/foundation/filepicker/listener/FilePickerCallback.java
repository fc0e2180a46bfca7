package com.android.foundation.filepicker.listener;

import com.android.foundation.filepicker.model.MediaFile;

import java.util.ArrayList;

/**
 * Told which files the user picked, or that they could not be read.
 */
public interface FilePickerCallback {

    void onSuccess(ArrayList<MediaFile> files);

    void onError();
}
