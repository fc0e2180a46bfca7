/*
 * Base type for the logged-in user, holding profile, role and date state. Subclasses supply
 * phone-number rules and the current site. The email address serves as both ownerID and
 * primaryKey. selectedDate is filled lazily on its first read and kept afterwards, so later reads
 * work from that stored date rather than from today.
 */
package com.android.foundation.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNEntityObject;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import java.util.Currency;
import java.util.Locale;

public abstract class FNUser extends FNEntityObject {

    public long      serverTime;
    public String    deviceName;
    public String    objUrl;
    public int    weekStartOffset;

    public String    title;
    public boolean   isOwner;
    public boolean   isAdmin;
    public boolean   isManager;
    public String    orgName;        //organization,group to which the user belongs
    public String    emailID;
    public String    phoneNumber;
    public Boolean   isCrew;
    public String    langId;
    public FNDate    selectedDate;
    public Long      homeSitePk;
    public boolean isSupervisor;


    public String ownerID() {
        return emailID;
    }

    public abstract boolean isValidPhoneNumber(String number);

    public abstract String phoneNumberFormat();

    public abstract Long currentSitePK();

    public abstract String currentSiteName();

    public abstract int phoneNumberMinLength();

    public abstract int phoneNumberMaxLength();

    public String countryCode() {
        return "US";
    }

    /**
     * Builds a Locale from English plus countryCode and returns that locale's currency symbol.
     * With the default "US", the result is the dollar sign. Currency.getInstance throws for a
     * country code that has no currency.
     */
    public String currenyCode() {
        Locale locale = new Locale("en", countryCode().toUpperCase());
        Currency currency = Currency.getInstance(locale);
        return currency.getSymbol(locale);
    }

    public String getLangId() {
        // Falls back to "en" when langId is null or empty.
        return isNonEmptyStr(langId) ? langId : "en";
    }

    /**
     * The date argument is only used when nothing is stored yet, and null then means today. A
     * non-null dateIidType derives the returned date from the stored one through dateForIID,
     * without changing selectedDate itself.
     */
    public FNDate getSelectedDate(FNEnum dateIidType, FNDate date) {
        if (selectedDate == null) {
            selectedDate = date == null ? FNDateUtil.currentDate() : date;
        }
        return dateIidType != null ? FNDateUtil.dateForIID(selectedDate, dateIidType) : selectedDate;
    }

    public FNDate getSelectedDate(FNEnum dateIidType) {
        return getSelectedDate(dateIidType, null);
    }

    @Override
    public String primaryKey() {
        return emailID;
    }

    public String getTitle() {
        return FNUtil.unicodeToString(title);
    }

    /**
     * Reads the nullable Boolean field through boolValue, so callers get a primitive.
     */
    public boolean isCrew() {
        return FNObjectUtil.boolValue(isCrew);
    }

    public boolean isManager() {
        return isManager;
    }
}
