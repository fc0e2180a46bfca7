/*
 * Builds a contact entry from one row of a device contacts cursor. The display name is split into
 * a first and last name, the contact id and photo URI are read, and a second query by lookup key
 * fetches the contact's email. equals is not an identity test: it is a case-insensitive substring
 * match of the given text against the contact name, fitting search filtering.
 */
package com.calvolia.foundation.bean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import com.android.foundation.entity.AndroidDeviceFile;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * To represent Contact in device
 */

public class BNEDeviceContact extends AndroidDeviceFile {

    public String firstName;
    public String lastName;
    public String cellNumber;
    public String emailID;
    public Map<String, Object> eoEmpSiteMainArray = new HashMap<>();
    public String detail;
    public long payRate;
    public boolean isSelected;

    /**
     * The cursor must have the DISPLAY_NAME, _ID, PHOTO_URI and LOOKUP_KEY columns, or
     * getColumnIndexOrThrow throws IllegalArgumentException. The caller's cursor is left at the
     * given position.
     */
    public static BNEDeviceContact deviceContact(Context context, Cursor cursor, int position) {
        cursor.moveToPosition(position);
        BNEDeviceContact deviceContact = new BNEDeviceContact();

        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        // Splits on single spaces and keeps only the first two pieces, so "Mary Ann Lee" gives
        // first name "Mary" and last name "Ann".
        String[] array = displayName.split(" ");

        // On versions after KitKat the name pieces are kept as they are. On KitKat or earlier,
        // characters outside the allowed set are removed first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            deviceContact.firstName = array[0].trim();
            if (array.length > 1)
                deviceContact.lastName = array[1].trim();
        } else {
            String strTemp = array[0].trim();
            // For example, "Jo#hn" becomes "John", while "###" becomes empty and falls back to
            // "Unknown".
            strTemp = strTemp.replaceAll("[^A-Za-z0-9.\u00e9\u00f4'`\u00c9\u00e8;~\\s-]", "");
            deviceContact.firstName = FNObjectUtil.isEmptyStr(strTemp) ? "Unknown" : strTemp;
            if (array.length > 1) {
                strTemp = array[1].trim();
                strTemp = strTemp.replaceAll("[^A-Za-z0-9.\u00e9\u00f4'`\u00c9\u00e8;~\\s-]", "");
                if (FNObjectUtil.isNonEmptyStr(strTemp)) {
                    // An empty cleaned last name leaves lastName null rather than an empty string.
                    deviceContact.lastName = strTemp;
                }
            }

        }
        deviceContact.id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
        String uriPath = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
        if (FNObjectUtil.isNonEmptyStr(uriPath))
            deviceContact.photoUri = Uri.parse(uriPath);
        // Set even when no photo URI was found, so photoUri may still be null.
        deviceContact.isContactPhoto = true;

        String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
        // loadInBackground runs the email query on the calling thread, so this method blocks until
        // the query finishes.
        CursorLoader c = new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);
        Cursor emails = c.loadInBackground();
        // Only the first email row is checked. If it fails FNUtil.isValidEmail, later rows are not
        // tried and emailID stays null.
        if (emails.moveToNext()) {
            String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            if (FNUtil.isValidEmail(email)) {
                deviceContact.emailID = email;
            }

        }
        // The email cursor is created here, so it is closed here. The contacts cursor belongs to
        // the caller and is left open.
        emails.close();
        return deviceContact;
    }

    public String getContactName() {
        // The last name and its space are added only when lastName is non-empty, so "Ana" with no
        // last name gives "Ana".
        return firstName + ((isNonEmptyStr(lastName)) ? " " + lastName : "");
    }

    /**
     * Override EqualObject and check contact name is matching with string.
     *
     * @param contactStr contact Name as String
     * @return returns true if contact name is matching.
     */
    @Override
    public boolean equals(Object contactStr) {
        // True when the argument's text, lowercased in the US locale, occurs anywhere in the
        // lowercased contact name, so "ann" matches "Joanne Smith". A null argument throws
        // NullPointerException from toString.
        return getContactName().toLowerCase(Locale.US).contains(contactStr.toString().toLowerCase(Locale.US));
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
