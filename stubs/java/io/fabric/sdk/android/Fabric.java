// Stand-in for Fabric (crash-reporting service, not served here): with() takes the kits and does
// nothing more.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
