/*
 * Holds a country's display formats and store location details, plus a list of its states, and
 * looks a state up by name to get its time zone.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;
import java.util.HashMap;

public class EOGlkCountry extends HWEntityObject {

    public long eoGlkCountry;
    public String code;
    public String country;
    public String name;
    public String shortFormat;
    public String nameFormat;
    public String phoneFormat;
    public String timeFormat;
    public String dateFormat;
    public String currencyFormat;
    public String tempFormat;
    public String storeName;
    public String storeAddress;
    public String placeID;
    public double storeLatitude;
    public double storeLongitude;
    public String zipCode;
    public String timezone;
    public String state;
    public String city;
    public String defaultTimezone;
    public ArrayList<EOGlkCountry> eoGlkStateArray;
    /**
     * Despite its name, the map is keyed by each state's name; it is rebuilt from eoGlkStateArray
     * whenever it is empty.
     */
    public HashMap stateMapByCode = new HashMap();

    public EOGlkCountry getStateByName(String stateName) {
        if (isEmpty(stateMapByCode))
            stateMapByCode = FNObjectUtil.arrayToKeyValue(eoGlkStateArray, "name");

        return (EOGlkCountry) stateMapByCode.get(stateName);
    }

    public String getStateTimeZone(String stateName) {
        EOGlkCountry eoGlkSate = getStateByName(stateName);

        // No state with that exact name gives null instead of a time zone.
        if (isEmpty(eoGlkSate)) {
            return null;
        } else {
            return eoGlkSate.timezone;
        }
    }
}
