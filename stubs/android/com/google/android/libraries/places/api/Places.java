// Stand-in for Google Places' Places (place-search service; not rebuilt).
package com.google.android.libraries.places.api;

import android.content.Context;

/** Remembers the initialisation; AutocompleteActivity reports an error until it has happened. */
public final class Places {
    private static volatile String apiKey;

    private Places() {
    }

    /**
     * The context is ignored; Google Places builds its client from it.
     */
    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
