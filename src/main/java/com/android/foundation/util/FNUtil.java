package com.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.filepicker.FNFilePicker;

import java.nio.charset.StandardCharsets;

public class FNUtil {

    public static boolean isValidEmail(String email) {
        return FNObjectUtil.isNonEmptyStr(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A phone number without its separators: "(555) 010-2000" gives "5550102000".
     */
    public static String stripSeparators(String number) {
        return number == null ? null : number.replaceAll("[\\s()\\-.]", "");
    }

    /**
     * Turns \\uXXXX escapes the server leaves in text into their characters: "Caf\\u00e9" gives
     * "Café". Null stays null.
     */
    public static String unicodeToString(String text) {
        if (text == null || !text.contains("\\u")) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()
                    && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                builder.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                builder.append(text.charAt(i++));
            }
        }
        return builder.toString();
    }

    /**
     * Forgets the login and opens the login screen.
     */
    public static void resetDeviceData() {
        resetDeviceData(true);
    }

    /**
     * The same; unregisterClient also stops push notifications, which this app does not receive.
     */
    public static void resetDeviceData(boolean unregisterClient) {
        FNApplicationHelper.application().resetDeviceData();
    }

    /**
     * Lets the user pick a picture from the gallery; the result comes back to the screen with
     * FNFilePicker.PICK_REQUEST.
     */
    public static void startImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, FNFilePicker.PICK_REQUEST);
    }

    /**
     * Dials the number in the phone app.
     */
    public static void doCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stripSeparators(number))));
    }

    public static String decodeStringFromBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
