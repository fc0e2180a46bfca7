/*
 * Represents a contact whose text fields can be matched against a search string through equals,
 * and whose contactType drives corporate and type filtering.
 */
package com.calvolia.zipshiftbook.entity;

import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.util.HWEnums;

public class EOContact
        extends HWEntityObject {

    public String eoCustConcept_primaryKey;
    public long eoLkContCategory;
    public String eoLkContCategory_textDescription;
    public String contactType;
    public String address;
    public long corpPhoneNo;
    public String name;
    public String phoneNo;
    public String corpName;
    public String emailID;
    public String notes;

    /**
     * Ignores case, unlike isSameType; contactType must be non-null.
     */
    public boolean isCorp() {
        return contactType.equalsIgnoreCase("Corporate");
    }

    public String getEoLkContCategory_textDescription() {
        return getString(eoLkContCategory_textDescription);
    }

    public String getAddress() {
        return getString(address);
    }

    public String getNotes() {
        return getString(notes);
    }

    public String getName() {
        return getString(name);
    }

    public String getContactType() {
        return getString(contactType);
    }

    public String getCorpName() {
        return getString(corpName);
    }

    /**
     * Maps values isEmptyStr treats as empty to "", which the search in equals relies on before
     * calling toLowerCase.
     */
    private String getString(String value) {
        return isEmptyStr(value) ? "" : value;
    }

    @Override
    public String toString() {
        // Concatenating with "" yields the text "null" when corpName is null.
        return corpName + "";
    }

    @Override
    public boolean equals(Object o) {
        // A String argument is treated as a search term, true when it appears ignoring case in the
        // category text, address, notes, name, contact type or corporate name; "ad" matches an
        // address containing "Road". Other arguments use the inherited equals.
        if (o instanceof String) {
            String text = ((String) o).toLowerCase();
            return (getEoLkContCategory_textDescription().toLowerCase()
                    .contains(text) || getAddress().toLowerCase().contains(text) ||
                    getNotes().toLowerCase().contains(text) ||
                    getName().toLowerCase().contains(text) ||
                    (getContactType().toLowerCase().contains(text) ||
                            getCorpName().toLowerCase().contains(text)));
        }

        return super.equals(o);
    }

    /**
     * True for a null or ALL filter, for a contact whose type equals ALL's string, or when the
     * filter's string equals contactType exactly, case included.
     */
    public boolean isSameType(HWEnums enumValue) {
        return (enumValue == null ||
                enumValue == HWEnums.ALL ||
                contactType.equals(HWEnums.ALL.toString()) ||
                enumValue.toString().equals(contactType));
    }
}
