package com.calvolia.foundation.util;

/**
 * Scope of a contact or category; the text is what the server writes.
 */
public enum HWEnums {
    ALL("All"), SITE("Site"), CORP("Corporate");

    private final String text;

    HWEnums(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
