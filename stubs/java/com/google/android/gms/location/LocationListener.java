// Stand-in for Google Play services location (not available without the Google Play services
// app): receives the updates asked for with FusedLocationProviderApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
