/*
 * Describes one content operation: the transaction type, the target URIs, the content values, and
 * a selection with its arguments. The shorter constructors call the five-argument one and pass
 * null for the parts they omit.
 */
package com.calvolia.foundation.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class HWQueryRequest extends HWObject {
    public HWQueryEnum transactionType;
    public ArrayList<Uri> contentUris = new ArrayList<>();
    public ContentValues values;
    public String selection;
    public String[] selectionArgs;

    /**
     * Sets only the URIs; the transaction type, values and selection stay null.
     */
    public HWQueryRequest(ArrayList<Uri> contentUris) {
        // Each constructor replaces the default empty list, so passing null leaves contentUris
        // null.
        this.contentUris = contentUris;
    }

    public HWQueryRequest(HWQueryEnum queryType, ArrayList<Uri> contentUris, ContentValues values) {
        this(queryType, contentUris, values, null, null);
    }

    public HWQueryRequest(HWQueryEnum queryType, ArrayList<Uri> contentUris, String selection, String[] selectionArgs) {
        this(queryType, contentUris, null, selection, selectionArgs);
    }

    public HWQueryRequest(HWQueryEnum queryType, ArrayList<Uri> contentUris, ContentValues values, String selection, String[] selectionArgs) {
        this.transactionType = queryType;
        this.contentUris = contentUris;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }


}
