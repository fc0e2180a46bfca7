/*
 * Message delivery states whose text equals the constant names, with a reverse lookup from text to
 * constant built once when the enum class loads.
 */
package com.calvolia.zipchitchatlib.util;

import java.util.HashMap;
import java.util.Map;

public enum StatusEnum {
    SENT("SENT"),
    NOT_DELIVERED("NOT_DELIVERED"),
    SENDING("SENDING");
    private static final Map<String, StatusEnum> statusEnum;

    static {
        statusEnum = new HashMap<String, StatusEnum>();
        for (StatusEnum myEnum : StatusEnum.values()) {
            statusEnum.put(myEnum.text, myEnum);
        }
    }

    private final String text;

    StatusEnum(String text) {
        this.text = text;
    }

    /**
     * Returns null for any text that is not one of the three names, including null; matching is
     * case-sensitive.
     */
    public static StatusEnum fromID(String text) {
        return statusEnum.get(text);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Null-safe comparison of a raw string with this state's text.
     */
    public boolean isEqual(String id) {
        if (id != null && id.equals(this.text)) return true;
        else return false;
    }
}
