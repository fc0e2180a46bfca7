/*
 * Turns a picker's result Intent into MediaFile objects by reading each returned Uri's display
 * name, MIME type and full bytes through the content resolver, then reports them to a
 * FilePickerCallback. Multi-selection results arrive as ClipData and take precedence over the
 * single data Uri. All of the reading runs on the calling thread.
 */
package com.android.foundation.filepicker;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the files a picker (the document picker, the gallery, the camera) handed back.
 */
public class FNFilePicker {

    /**
     * The request code of the app's pickers.
     */
    public static final int PICK_REQUEST = 510;

    public static void getPickedFiles(Context context, Intent data, FilePickerCallback callback) {
        ArrayList<Uri> uris = new ArrayList<>();
        // A null Intent, or one with neither clip data nor a Uri, leaves the list empty, and that
        // ends in onError.
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            ArrayList<MediaFile> files = new ArrayList<>();
            for (Uri uri : uris) {
                files.add(read(context.getContentResolver(), uri));
            }
            if (files.isEmpty()) {
                callback.onError();
            } else {
                callback.onSuccess(files);
            }
        } catch (IOException e) {
            callback.onError();
        }
    }

    private static MediaFile read(ContentResolver resolver, Uri uri) throws IOException {
        // The last path segment is the name used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole file is held in memory, so a large pick costs its full size in heap, and
            // again when it is Base64-encoded.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return new MediaFile(name, resolver.getType(uri), out.toByteArray());
        }
    }
}
