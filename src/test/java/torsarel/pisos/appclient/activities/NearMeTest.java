/*
 * Tests the "near me" search. The home switch asks for fine location permission, fixes come from
 * Robolectric's LocationManager shadow, and the listing search recorded by the stub server carries
 * Latitud, Longitud and Radio. Each test starts from a fresh menu and keeps its controller so it
 * can move the activity through pause, stop and restart. The tests cover waiting for a fix behind
 * a progress dialog, the empty-result message for the default radius and for the filter's radius,
 * refusing the permission or the location settings, and turning the switch off after a fix.
 */
package torsarel.pisos.appclient.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsarel.pisos.appclient.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.fragments.ProgressDialogFragment;
import torsarel.pisos.appclient.models.Anuncio;

@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    /**
     * Kept so the tests can pause, stop, restart and resume the same activity.
     */
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;
    private LocationManager locations;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        controller = AppTestSupport.menuController();
        menu = controller.get();
        locations = menu.getSystemService(LocationManager.class);
    }

    private Switch homeSwitch() {
        return menu.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.switchCercaDeMi);
    }

    /** Turns the home switch on; the system asks for the permission and the user answers. */
    private void switchOnAnswering(boolean grant) {
        homeSwitch().performClick();
        // The first permission asked for must be fine location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // When granting, both location permissions are granted in the shadow before the answer is
        // delivered, so later permission checks by the app succeed.
        if (grant) shadowOf(menu.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Robolectric shows no system prompt, so the answer is delivered by calling the callback
        // directly; 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        menu.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{grant ? 0 : -1});
        waitFor(() -> true);
    }

    /**
     * Builds a GPS fix stamped with the current time and hands it to the listeners registered with
     * the shadow location manager.
     */
    private void fix(double lat, double lon) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(l);
    }

    private boolean progressShown() {
        // ProgressDialogFragment is a framework DialogFragment, so it is found through
        // getFragmentManager and not the support manager.
        android.app.DialogFragment p = (android.app.DialogFragment) menu.getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return p != null && p.isAdded() && p.getDialog().isShowing();
    }

    private Fragment list() {
        return menu.getSupportFragmentManager().findFragmentByTag("buscador");
    }

    private String message() {
        // Empty while the listing fragment does not exist, so waiting for a non-empty message also
        // waits for the list.
        return list() == null ? "" : ((TextView) list().getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    private Uri lastSearch() {
        // Scans every request the server recorded and keeps the last search; null if no search was
        // made.
        Uri last = null;
        for (String r : AgencyServer.requests()) if (r.contains("anunciosNuevo")) last = Uri.parse(r);
        return last;
    }

    @Test
    public void nearMeSearchWaitsForAFixThenListsTheListingsInTheRadius() {
        switchOnAnswering(true);
        // Home is pressed before any fix: the progress dialog shows, and no list exists until a
        // location arrives.
        menu.findViewById(R.id.buttonHome).performClick();
        waitFor(this::progressShown);
        assertNull(list());

        fix(40.4168, -3.7038);
        waitFor(() -> list() != null && ReflectionHelpers.getField(list(), "mLstAnuncios") != null);
        Uri search = lastSearch();
        assertEquals("40.4168", search.getQueryParameter("Latitud"));
        assertEquals("-3.7038", search.getQueryParameter("Longitud"));
        // With no filter set, the radius sent is 5.
        assertEquals("5", search.getQueryParameter("Radio"));
        List<String> ids = new ArrayList<>();
        for (Anuncio a : ReflectionHelpers.<List<Anuncio>>getField(list(), "mLstAnuncios")) ids.add(a.getID());
        // Only these four listings come back, in this order.
        assertEquals(List.of("1001", "1004", "1003", "1007"), ids);
        waitFor(() -> !progressShown());
    }

    @Test
    public void noListingInTheRadiusShowsTheRadiusMessageOfTheDefaultOrTheFiltersBar() {
        switchOnAnswering(true);
        // The fix is far from every listing and arrives before home is pressed, so the search goes
        // out at once and returns nothing.
        fix(41.3874, 2.1686);
        waitFor(() -> ReflectionHelpers.getField(menu, "mLastUserLocation") != null);
        menu.findViewById(R.id.buttonHome).performClick();
        waitFor(() -> message().length() > 0);
        assertEquals("41.3874", lastSearch().getQueryParameter("Latitud"));
        assertEquals("No hemos encontrado inmuebles en un radio de 5 Km. Ajusta los filtros de búsqueda pulsando la lupa.", message());

        // The filter opens with its switch on; its bar gives the radius.
        shadowOf(menu).clickMenuItem(R.id.menu_activity_filtrar);
        waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog filter = (AlertDialog) ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Because location is on, the filter dialog opens with its near-me switch on.
        assertTrue(((Switch) filter.findViewById(R.id.switchCercaDeMi)).isChecked());
        ((SeekBar) filter.findViewById(R.id.seekBarCercaMi)).setProgress(12);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A bar at 12 sends Radio=12, and the message changes to name 12 Km; the longitude still
        // comes from the earlier fix.
        waitFor(() -> "12".equals(lastSearch().getQueryParameter("Radio")) && message().contains(" 12 Km."));
        assertEquals("2.1686", lastSearch().getQueryParameter("Longitud"));
    }

    @Test
    public void aWaitForAFixEndsWhenTheLocationSettingsAreRefused() {
        switchOnAnswering(true);
        menu.findViewById(R.id.buttonHome).performClick();
        waitFor(this::progressShown);

        // The user leaves without a fix, turns location off and comes back: the settings screen is refused.
        controller.pause().stop();
        // Both providers are turned off while the activity is stopped; on resume it asks for the
        // location settings screen, and the test cancels it.
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        controller.restart().resume();
        waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> !progressShown());
        // Cancelling ends the wait: the progress closes, the switch and location are both off, and
        // no list is shown.
        assertFalse(homeSwitch().isChecked() || menu.isLocalizationActive());
        assertNull(list());
    }

    @Test
    public void refusingThePermissionOrTheLocationSettingsTurnsTheSwitchBackOff() {
        // A denied permission leaves both the switch and location off.
        switchOnAnswering(false);
        assertFalse(homeSwitch().isChecked() || menu.isLocalizationActive());

        // Permission given, but gps and network are off: the settings screen is refused.
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        switchOnAnswering(true);
        // With permission granted but both providers off, turning the switch on opens the location
        // settings screen, and cancelling it turns the switch back off.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertFalse(homeSwitch().isChecked() || menu.isLocalizationActive());

        // Turned off by the user after a fix: updates stop, the fix is forgotten, the search has no location.
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, true);
        // Permission is already granted here, so a plain click turns the switch on without another
        // request.
        homeSwitch().performClick();
        fix(40.4168, -3.7038);
        waitFor(() -> ReflectionHelpers.getField(menu, "mLastUserLocation") != null);
        // Turning the switch off forgets the fix and removes the GPS update request.
        homeSwitch().performClick();
        assertNull(ReflectionHelpers.getField(menu, "mLastUserLocation"));
        assertEquals(0, shadowOf(locations).getLocationRequests(GPS_PROVIDER).size());
        menu.findViewById(R.id.buttonHome).performClick();
        waitFor(() -> lastSearch() != null);
        // The search that follows carries no latitude.
        assertNull(lastSearch().getQueryParameter("Latitud"));
    }
}
