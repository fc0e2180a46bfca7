package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * The organisation's country formats.
 */
public class EOCustFormat extends HWEntityObject {

    public String code;
    public String currencyFormat;
    public String dateFormat;
    public String phoneFormat;
    public String timeFormat;
    public String nameFormat;

    /**
     * The country code, "US" when none is set.
     */
    public String getCode() {
        return isNonEmptyStr(code) ? code : "US";
    }
}
