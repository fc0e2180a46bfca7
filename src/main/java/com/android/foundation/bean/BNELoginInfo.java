package com.android.foundation.bean;

import android.util.Base64;

import com.android.foundation.FNObject;

import java.nio.charset.StandardCharsets;

/**
 * The login kept on the device for the next start. The e-mail and password are kept in Base64,
 * not in plain text.
 */
public class BNELoginInfo extends FNObject {

    public String emailID;
    public String password;
    public Long scPK;
    public boolean isLoggedIn;

    public static BNELoginInfo create(String emailID, String password, BNELoginInfo previous) {
        BNELoginInfo info = new BNELoginInfo();
        info.emailID = encode(emailID);
        info.password = encode(password);
        info.scPK = previous != null ? previous.scPK : null;
        // A login kept without a password (a PIN login) is not repeated by itself.
        info.isLoggedIn = password != null && !password.isEmpty();
        return info;
    }

    private static String encode(String value) {
        return value == null ? null : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String decode(String value) {
        return value == null ? null : new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public String readableEmailId() {
        return decode(emailID);
    }

    public String readablePassword() {
        return decode(password);
    }
}
