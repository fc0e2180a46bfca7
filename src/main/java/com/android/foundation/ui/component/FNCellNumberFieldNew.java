package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.foundation.R;
import com.android.foundation.entity.FNUser;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A phone number field led by its country's flag and calling code: the logged-in user's country
 * (the US before login) until setFlagView names another.
 */
public class FNCellNumberFieldNew extends FNCellNumberField {

    private static Map<String, String> callingCodes;
    private String country;

    public FNCellNumberFieldNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        FNUser user = loggedInUser();
        setFlagView(user != null ? user.countryCode() : "US");
        countryView.setVisibility(View.VISIBLE);
    }

    /**
     * The ISO code of the country, e.g. "US".
     */
    public String countryCode() {
        return country;
    }

    /**
     * The country's calling code, e.g. "+1"; empty for a country without one.
     */
    public String countryISDCode() {
        String code = callingCodes().get(country);
        return code != null ? "+" + code : "";
    }

    /**
     * Shows the country of that ISO code; an empty one keeps the current country.
     */
    public void setFlagView(String country) {
        if (FNObjectUtil.isEmptyStr(country)) {
            return;
        }
        this.country = country.toUpperCase(Locale.ENGLISH);
        countryView.setText((flag(this.country) + " " + countryISDCode()).trim());
    }

    public void setHint(int textResId) {
        numberText.setHint(textResId);
    }

    /**
     * A colour or a colour resource.
     */
    public void setTextColor(int color) {
        numberText.setTextColor(FNUIUtil.colorValue(color));
        countryView.setTextColor(FNUIUtil.colorValue(color));
    }

    /**
     * The flag emoji: each letter of the code as a regional indicator symbol. A code that is not
     * two letters (such as "OTHERS") has none.
     */
    private static String flag(String country) {
        if (!country.matches("[A-Z]{2}")) {
            return "";
        }
        StringBuilder flag = new StringBuilder();
        for (char letter : country.toCharArray()) {
            flag.appendCodePoint(0x1F1E6 + letter - 'A');
        }
        return flag.toString();
    }

    private Map<String, String> callingCodes() {
        if (callingCodes == null) {
            callingCodes = new HashMap<>();
            for (String entry : getResources().getStringArray(R.array.fn_country_calling_codes)) {
                String[] parts = entry.split(":");
                callingCodes.put(parts[0], parts[1]);
            }
        }
        return callingCodes;
    }
}
