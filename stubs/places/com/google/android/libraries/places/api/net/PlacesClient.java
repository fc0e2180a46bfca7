/*
 * Stand-in for Google's Places SDK, which is not served (see Place). It answers from the places
 * listed in stubs/places.json (read from the working directory, as the tests and the start
 * command run from the repository's root).
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches places by name and fetches a place by its id.
 */
public class PlacesClient {

    private final List<Place> places;

    public PlacesClient() {
        try {
            String json = new String(Files.readAllBytes(Paths.get("stubs", "places.json")), StandardCharsets.UTF_8);
            places = new Gson().fromJson(json, new TypeToken<List<Place>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String query = request.getQuery().toLowerCase(Locale.ROOT);
        for (Place place : places) {
            if (place.getName().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(new AutocompletePrediction(place));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : places) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(new IllegalArgumentException("No place " + request.getPlaceId()));
    }
}
