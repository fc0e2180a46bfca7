/*
 * Stand-in for Google's Places SDK, which is not served (see Place).
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/**
 * A place that matches the typed text: its id, its name and the rest of its address.
 */
public class AutocompletePrediction {

    private final Place place;

    public AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.id;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return new SpannableString(place.name);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return new SpannableString(place.address);
    }
}
