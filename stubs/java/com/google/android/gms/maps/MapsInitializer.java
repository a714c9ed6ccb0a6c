// Stand-in for Google Play services maps (not available without the Google Play services app):
// there is nothing to prepare.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
