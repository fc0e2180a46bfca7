/*
 * Holds constants shared across the application as interface fields, which Java makes public,
 * static and final. They cover intent and response keys, local file names, validation patterns,
 * store URL prefixes, a content-provider query selection and numeric keys.
 */
package com.calvolia.foundation;

/**
 * HWConstants is common place for any global constant required in application
 */

public interface HWConstants {

    String EXTRA_LOGIN_RESP = "loginREsponse";
    String SHARE_RESPONSE = "messageReponse";

    String SHARED_DEVICE = "shared_device";
    /**
     * A one-element array holding SHARED_DEVICE, so it can serve as the selection arguments that
     * fill the single "?" in WHERE_CLAUSE_COL_KEY.
     */
    String[] SELECTION_ARG_SHAREDDEVICE = {SHARED_DEVICE};


    String IMG_SERVER_LANG_CONFIG_FILE = "hwAppLanguage.json";
    String LANG_FILE_NAME = "hw_language.json";
    String NOTIF_PREF_FILE_NAME = "hwNotifPref.json";
    /**
     * "%1$s" is a positional format slot, so String.format(CONSENT_FILE_NAME, "en") yields
     * "consent_en.txt".
     */
    String CONSENT_FILE_NAME = "consent_%1$s.txt";


    String EMP_ID_REGEX = "^[a-zA-Z0-9]+$";
    /**
     * Anchored at both ends with "*", so the whole value must use only the listed characters, and
     * an empty string also matches.
     */
    String NAME_REGEX = "^[\\sA-Za-z0-9\u00e9\u00f4\u00c9\u00e8\u00e0\u00ea\u00e7.,'`~-]*$";
    String NAME_REGEX_SPECIALCHAR = "^[.\u00e9\u00e8\u00f4\u00e0\u00ea\u00e7'`\u00c9\u00e8;~\\s,-]*$";
    String HW_PROD_URL = "https://sso.vendor.example/sso/";
    /**
     * The store prefixes are completed by appending an application package id after "id=".
     */
    String PLAY_STORE_MARKET_PREFIX = "market://details?id=";
    String PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
    /**
     * Uses character-class intersection: [\d\D] matches any character, and && [^...] removes each
     * character also listed in FileName_RESTRICTED_CHAR; "+" requires at least one character.
     */
    String FileName_REGX = "^[\\d\\D&&[^\\\\/:*?\"<>|]]+$";
    /**
     * A plain string, not a pattern, holding the same characters that FileName_REGX excludes,
     * beginning with the backslash.
     */
    String FileName_RESTRICTED_CHAR = "\\/:*?\"<>|";

    String CONTENT_PROVIDER_KEY = "calvolia";

    String WHERE_CLAUSE_COL_KEY = "key = ?";

    int ZIPCHITCHAT = 18;

    /**
     * Numeric keys declared long, the same type as HWEntityObject.primaryKey, so they compare with
     * it directly.
     */
    long ZIPSENSOR = 15;
    long ZIPORDERING_PK = 14;
    long ZIPINV = 13;
    String APP_SUBS_CODE = "HW1001";
    long PLUMDIGITALSIGNAGE_PK = 19;
    long ZIPHACCP = 11;
    long ZIPREPORTING_PK = 10;
    long ZIPSUPPLYCHAIN_PK = 8;
    long ZIPPOSDASHBOARD_PK = 17;
    long AUTOGAS_PK = 9;
    long ZIPFCT_PK = 6;
    long ZIPSHIFTBOOK_PK = 5;
    long ZIPSCH_PK = 1;
    long ZIPCLOCK_PK = 2;
    String SAML_AUTH_TOKEN = "samlAuthToken";
    String SEC_AUTH = "secondLevelAuth";
    long ADMIN_PK = 51;
    String MANAGER_NOTES = "MANAGER_NOTES";

    String LOGIN_INFO = "login_info";
    String CHANGE_PASSWORD = "changePassword";

    long ZIPTIMEKEEPING_PK = 22;
    long ZIPCHECKLIST_PK = 3;

    long ZIP_CHECKLIST_NEW_PK = 26;
    long ZIP_HACCP_NEW_PK = 27;

    String BROADCAST_MSG = "BROADCAST_MSG";
}
