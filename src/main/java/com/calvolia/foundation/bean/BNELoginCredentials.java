/*
 * Carries login and sign-up data: a login id with a password, or a PIN, plus profile fields such
 * as names, phone and country codes. The constructors suit different login flows. The name-based
 * constructors chain together, trim their text arguments and derive first and last names from the
 * full name.
 */
package com.calvolia.foundation.bean;

import com.android.foundation.entity.EONotification;
import com.android.foundation.factory.FNMenuFactory;
import com.calvolia.foundation.HWObject;

/**
 * Used to hold login credentials for server
 */

public class BNELoginCredentials extends HWObject {

    public String loginID;
    public String passKey;

    public String firstName;
    public String fullName;
    public String lastName;

    public String managerEmailID;

    public boolean isLogout = true;
    /**
     * Evaluated for every new instance, so the menu factory must already return a first menu
     * before any credentials object is built.
     */
    public String defaultMenuID = FNMenuFactory.factory().firstMenu().getId();
    public String pin;
    public boolean isEmpIdLogin;
    public String cpnIdenNo;
    public String phoneNumber;
    public Long sitePk;
    public EONotification eoNotification;

    public String supportId;
    public String cntryISDCode;
    public String countryCode;

    public BNELoginCredentials() {
    }

    /**
     * PIN login: loginID and passKey stay null.
     */
    public BNELoginCredentials(String pin, boolean isEmpIdLogin) {
        this.pin = pin;
        this.isEmpIdLogin = isEmpIdLogin;
    }


    public BNELoginCredentials(String userLogin, String passKey) {
        this.loginID = userLogin;
        this.passKey = passKey;
        this.isEmpIdLogin = false;
    }

    /**
     * Every argument is trimmed, so none may be null. resolveName runs after fullName is set,
     * because it reads fullName.
     */
    public BNELoginCredentials(String fullName, String loginID, String cpnIdenNo) {
        this.fullName = fullName.trim();
        this.loginID = loginID.trim();
        this.cpnIdenNo = cpnIdenNo.trim();
        resolveName();
    }

    public BNELoginCredentials(String fullName, String loginID, String cpnIdenNo, String phoneNumber) {
        this(fullName, loginID, cpnIdenNo);
        this.phoneNumber = phoneNumber.trim();
    }

    /**
     * Unlike the name, id and phone, the passKey and country codes are stored without trimming.
     */
    public BNELoginCredentials(String fullName, String loginID, String cpnIdenNo, String phoneNumber, String passKey, String cntryISDCode, String countryCode) {

        this(fullName, loginID, cpnIdenNo, phoneNumber);
        this.passKey = passKey;
        this.cntryISDCode = cntryISDCode;
        this.countryCode = countryCode;
    }

    private void resolveName() {
        // Splits at the last space, so "Mary Ann Lee" gives first name "Mary Ann" and last name
        // "Lee". A name with no space sets only firstName and leaves lastName null.
        int lastSpacePos = fullName.lastIndexOf(" ");
        if (lastSpacePos < 0) {
            firstName = fullName;
        } else {
            this.firstName = fullName.substring(0, lastSpacePos).trim();
            // The substring starts at the space itself, so trim removes it. Because fullName was
            // already trimmed, a trailing space cannot yield an empty last name.
            this.lastName = fullName.substring(lastSpacePos).trim();
        }

    }
}
