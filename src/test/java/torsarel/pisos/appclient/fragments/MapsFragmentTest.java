/*
 * Checks the agency location screen opened from the drawer. It covers the agency's details, which
 * social icons are shown and the page each one opens, the call button's dial intent, and the map's
 * camera and info window. The map state is read through the map object that the MapView returns.
 */
package torsarel.pisos.appclient.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.activities.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dondeShowsTheAgencyItsLinksCallButtonAndMapCentredOnIt() {
        MenuActivity menu = AppTestSupport.openDrawerItem("Dónde estamos", "donde");
        View root = menu.getSupportFragmentManager().findFragmentByTag("donde").getView();

        assertEquals("Inmobiliaria Sol y Mar", text(root, R.id.nombreAgencia));
        assertEquals("Calle de Alcalá 45", text(root, R.id.direccion));
        assertEquals("Madrid", text(root, R.id.poblacion));
        assertEquals("912 345 678 / 600 111 222", text(root, R.id.telefono));
        assertEquals("localhost", text(root, R.id.webAgencia));

        // Only the agency's networks (facebook, twitter, instagram) get an icon; each opens its page.
        int[] shown = {R.id.logoFacebook, R.id.logoTwitter, R.id.logoInstagram};
        int[] hidden = {R.id.logoGooglePlus, R.id.logoYoutube, R.id.logoLinkedIn, R.id.logoPinterest, R.id.logoFlickr, R.id.logoBlogger};
        for (int id : hidden) assertEquals(View.GONE, root.findViewById(id).getVisibility());
        // A browser-like handler is registered for each page intent before the tap, so that intent
        // has an activity to resolve to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        String[] pages = {"https://www.facebook.com/solymar-demo", "https://twitter.com/solymar_demo", "https://www.instagram.com/solymar_demo"};
        for (int i = 0; i < shown.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(pages[i]));
            shadowOf(menu.getPackageManager()).addResolveInfoForIntent(view, browser);
            assertEquals(View.VISIBLE, root.findViewById(shown[i]).getVisibility());
            root.findViewById(shown[i]).performClick();
            // Intents are compared as URI strings, since Intent does not override equals.
            assertEquals(view.toUri(0), shadowOf(menu).getNextStartedActivity().toUri(0));
        }

        // Telephony is reported as present before tapping the call button.
        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        root.findViewById(R.id.floatingButton).performClick();
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri.decode undoes the encoding of the space in the first phone number.
        assertEquals("tel:912 345 678", Uri.decode(dial.getDataString()));

        GoogleMap map = ((MapView) root.findViewById(R.id.mapView)).getMap();
        // The camera target is checked to within 1e-9 and the zoom exactly at 16.
        assertEquals(40.4189, map.getCameraTarget().latitude, 1e-9);
        assertEquals(-3.697, map.getCameraTarget().longitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0f);
        // The info window shown belongs to the first marker, and it shows the street, then
        // postcode and town.
        assertEquals(map.getMarkers().get(0), map.getInfoWindowMarker());
        assertEquals("Calle de Alcalá 45", text(map.getInfoWindowView(), R.id.info_window_location_address));
        assertEquals("28014, Madrid", text(map.getInfoWindowView(), R.id.info_window_postal_code_town));
    }
}
