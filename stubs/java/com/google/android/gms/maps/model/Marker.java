// Stand-in for the maps API's Marker: a marker kept by the map stand-in (GoogleMap), which
// overrides showInfoWindow to ask its InfoWindowAdapter for the window.
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    protected Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
    }
}
