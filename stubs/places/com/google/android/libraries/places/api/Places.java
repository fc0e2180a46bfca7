/*
 * Stand-in for Google's Places SDK, which is not served (see model.Place).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Makes the client that searches and fetches places.
 */
public class Places {

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
