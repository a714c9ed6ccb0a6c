// Stand-in for Google Play services maps (not available without the Google Play services app):
// a marker made by GoogleMap.addMarker; showInfoWindow asks the map to show its info window.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Runnable showInfoWindow;

    /** Made by GoogleMap, which passes what showInfoWindow does. */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.showInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
