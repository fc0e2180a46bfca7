/*
 * Maps fixed strings to enum constants and back; toString returns that string rather than the
 * constant name.
 */
package com.calvolia.zipshiftbook.helper;

import java.util.HashMap;
import java.util.Map;

public enum ZSBEnums {

    ALL("All"),
    YEARLY("yearly"),
    MONTHLY("monthly"),
    WEEKLY("weekly"),
    DAILY("daily"),
    ALL_RECIPIENTS("ALL_RECIPIENTS"),
    COMMENDATION("COMMENDATION"),
    DISCIPLINARY_ACTION("DISCIPLINARY_ACTION"),
    CMD("CMD"),
    DSCA("DSCA"),
    INFO("INFO");

    private static final Map<String, ZSBEnums> zsbEnumsMap = new HashMap<>();

    static {
        for (ZSBEnums zsbEnums : ZSBEnums.values())
            zsbEnumsMap.put(zsbEnums.text, zsbEnums);
    }

    private final String text;

    ZSBEnums(final String text) {
        this.text = text;
    }

    public static ZSBEnums fromID(String what) {
        return zsbEnumsMap.get(what);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares against the constant's string and returns false for null.
     */
    public boolean isEqual(String key) {
        return key != null && key.equals(text);
    }
}
