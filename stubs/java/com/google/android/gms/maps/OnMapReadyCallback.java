// Stand-in for Google Play services maps (not available without the Google Play services app):
// receives the GoogleMap once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
