/*
 * Represents a contact category whose type text decides whether it is corporate, shared by all, or
 * matches an HWEnums filter.
 */
package com.calvolia.zipshiftbook.entity;

import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.util.HWEnums;

public class EOContactCategory
        extends HWEntityObject {

    public long eoRedbookGroup;
    public String id;
    public String textDescription;
    public String type;
    public String typeID;
    public boolean isActive;

    public boolean isCorp() {
        return type.equalsIgnoreCase("Corporate");
    }

    public boolean isAll() {
        return type.equalsIgnoreCase("All");
    }
    /**
     * Same rule as EOContact.isSameType applied to type: null or ALL filters and ALL-typed
     * categories pass, otherwise the strings must match exactly.
     */
    public boolean isSameType(HWEnums enumValue) {
        return (enumValue == null ||
                enumValue == HWEnums.ALL ||
                type.equals(HWEnums.ALL.toString()) ||
                enumValue.toString().equals(type));
    }

}
