/*
 * Log category row whose string form is its description.
 */
package com.calvolia.zipshiftbook.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOLogCategory extends HWEntityObject {

    public boolean isCustExp;

    public String id;
    public String textDescription;
    public String color;
    public boolean isActive;

    @Override
    public String toString() {
        return textDescription;
    }

    /**
     * Matches on a case-insensitive substring, so a description "Guest Issue" equals any object
     * whose toString is "issue".
     */
    @Override
    public boolean equals(Object obj) {
        return isNonEmptyStr(textDescription) && textDescription.toLowerCase().contains(obj.toString().toLowerCase());
    }
}
