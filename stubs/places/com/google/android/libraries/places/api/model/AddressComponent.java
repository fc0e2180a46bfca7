/*
 * Stand-in for Google's Places SDK, which is not served (see Place).
 */
package com.google.android.libraries.places.api.model;

import java.util.List;

/**
 * A part of an address (a city, a state, a country, a postal code), named by its types.
 */
public class AddressComponent {

    String name;
    String shortName;
    List<String> types;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
