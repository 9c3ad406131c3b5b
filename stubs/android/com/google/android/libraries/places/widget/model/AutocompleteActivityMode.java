// Stand-in for Google Places' AutocompleteActivityMode (place-search service; not rebuilt).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
