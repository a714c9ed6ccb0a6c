// Stand-in for Google Play services location (not available without the Google Play services
// app): the location settings states returned by a resolution screen; nothing is read from them.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    private LocationSettingsStates() {
    }

    public static LocationSettingsStates fromIntent(Intent intent) {
        return new LocationSettingsStates();
    }
}
