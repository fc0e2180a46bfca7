/*
 * Stand-in for Google's Places SDK, which is not served (see Place).
 */
package com.google.android.libraries.places.api.net;

/**
 * A search for places by the text typed.
 */
public class FindAutocompletePredictionsRequest {

    public static class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }

    private String query;

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }
}
