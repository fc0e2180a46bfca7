/*
 * Stand-in for Google's Places SDK, which is not served (see Place).
 */
package com.google.android.libraries.places.api.model;

import java.util.List;

/**
 * The address parts of a place.
 */
public class AddressComponents {

    private final List<AddressComponent> components;

    AddressComponents(List<AddressComponent> components) {
        this.components = components;
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
