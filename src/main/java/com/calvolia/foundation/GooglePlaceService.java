/*
 * Wraps one Places SDK client for the set-up wizard. filter sends the typed text to autocomplete
 * and hands the callback the predictions as results, with the last one flagged. findPlace fetches
 * a place's id, name, address, coordinates and address components by its id. service() creates the
 * single instance on first use, and the client is created from the application context at that
 * moment.
 */
package com.calvolia.foundation;

import com.android.foundation.FNApplicationHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Places for the set-up wizard: the places whose name matches the typed text, and the
 * details of the one picked.
 */
public class GooglePlaceService {

    /**
     * Hears the places a search found.
     */
    public interface IGooglePlaceCallback {
        /**
         * Called only when the search succeeds; a failed search gives no call.
         */
        void onPlaceSearchResult(ArrayList<GooglePlacesResult> items);
    }

    /**
     * A place a search found: its name, the rest of its address, and whether it is the last one.
     */
    public static class GooglePlacesResult {
        public String placeId;
        public String primaryAddress;
        public String secondaryAddress;
        /**
         * Set only on the final result of a search; of three results, only the third has it.
         */
        public boolean isLastItem;
    }

    /**
     * The details findPlace requests for each place.
     */
    private static final List<Place.Field> FIELDS = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
            Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS);
    private static GooglePlaceService service;
    private final PlacesClient client = Places.createClient(FNApplicationHelper.application());

    public static GooglePlaceService service() {
        // The first call creates the instance and its client; later calls reuse them.
        if (service == null) {
            service = new GooglePlaceService();
        }
        return service;
    }

    public void filter(CharSequence text, IGooglePlaceCallback callback) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setQuery(text.toString()).build();
        client.findAutocompletePredictions(request).addOnSuccessListener(response -> {
            ArrayList<GooglePlacesResult> items = new ArrayList<>();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                GooglePlacesResult item = new GooglePlacesResult();
                item.placeId = prediction.getPlaceId();
                // A null style gives the plain text, with no marking of the part that matched.
                item.primaryAddress = prediction.getPrimaryText(null).toString();
                item.secondaryAddress = prediction.getSecondaryText(null).toString();
                items.add(item);
            }
            // An empty search still reaches the callback, as an empty list with nothing flagged.
            if (!items.isEmpty()) {
                items.get(items.size() - 1).isLastItem = true;
            }
            callback.onPlaceSearchResult(items);
        });
    }

    public void findPlace(String placeId, OnCompleteListener<FetchPlaceResponse> listener) {
        // The listener hears both success and failure and must check the task's result itself.
        client.fetchPlace(FetchPlaceRequest.newInstance(placeId, FIELDS)).addOnCompleteListener(listener);
    }
}
