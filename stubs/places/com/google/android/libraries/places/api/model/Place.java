/*
 * Stand-in for Google's Places SDK (com.google.android.libraries.places), which is not served:
 * the few types and calls GooglePlaceService and HWGlbWizardPage use, answering from the places
 * listed in stubs/places.json.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place: its id, name, address, position and address parts.
 */
public class Place {

    /**
     * The fields a fetch asks for; the stand-in fills them all.
     */
    public enum Field {ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS}

    String id;
    String name;
    String address;
    double lat;
    double lng;
    java.util.List<AddressComponent> components;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public AddressComponents getAddressComponents() {
        return new AddressComponents(components);
    }
}
