/*
 * Tests the search filter dialog. Its spinners load one after another from stub server endpoints,
 * and each choice reloads the lists that depend on it. Configuration values shown by the server
 * can hide or add levels, and applying the dialog replaces the listing with a new filtered query.
 * openFilter, keys and pick are static and also used by AnuncioFragmentTest; in turn, these tests
 * reuse that class's listing helpers. Tests call settle between picks so that reloads still on
 * their way don't land after a later selection.
 */
package torsarel.pisos.appclient.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsarel.pisos.appclient.fragments.AnuncioFragmentTest.listingRequests;
import static torsarel.pisos.appclient.fragments.AnuncioFragmentTest.row;
import static torsarel.pisos.appclient.fragments.AnuncioFragmentTest.rows;
import static torsarel.pisos.appclient.fragments.AnuncioFragmentTest.settle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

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
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.activities.MenuActivityTest;
import torsarel.pisos.appclient.adapters.MySpinnerAdapter;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    static AlertDialog openFilter(MenuActivity menu) {
        // Selects the toolbar's filter item directly; idling the looper commits the dialog
        // fragment so that the "dialog" tag finds it.
        menu.onOptionsItemSelected(((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_activity_filtrar));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((FilterDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    static List<String> keys(AlertDialog d, int spinner) {
        // Reads the adapter's keys rather than the shown labels, e.g. ["All","4","3","5"] for the
        // operations.
        MySpinnerAdapter a = (MySpinnerAdapter) ((Spinner) d.findViewById(spinner)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getKeyByPosition(i));
        return out;
    }

    static String selected(AlertDialog d, int spinner) {
        // Maps the selected position back to its key.
        return keys(d, spinner).get(((Spinner) d.findViewById(spinner)).getSelectedItemPosition());
    }

    static void pick(AlertDialog d, int spinner, String key) {
        ((Spinner) d.findViewById(spinner)).setSelection(keys(d, spinner).indexOf(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void apply(MenuActivity menu, AlertDialog d) {
        // Records are cleared first, so listingRequests().get(0) is the query that applying sends;
        // the wait needs both that request and the new rows.
        AgencyServer.clearRecords();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> !listingRequests().isEmpty() && rows(menu) > 0);
    }

    @Test
    public void filterLoadsItsListsInCascadeAndApplyingReplacesTheListWithTheMatchingOnes() {
        MenuActivity menu = AnuncioFragmentTest.openListFromDrawer();
        AgencyServer.clearRecords();
        AlertDialog d = openFilter(menu);
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerSituaciones).size() > 1);
        settle();
        List<String> requests = AgencyServer.requests();
        // Each path must sit later in the records than the one before; indexOf gives -1 for a
        // missing path, and -1 > last fails, so a missing step fails as well as one out of order.
        int last = -1;
        for (String step : new String[] {"operacionesNuevo/es/7", "tiposInmuebleNuevo/All/es/7/0", "provincias/All/All/7/0/es",
                "poblacionesNuevo/All/All/All/7/0/es", "situaciones/All/All/All/All/7/0/es"}) {
            int at = requests.indexOf("/api/" + step);
            assertTrue(step, at > last);
            last = at;
        }
        // By default the neighbourhood level is unused: nothing is asked for and its spinner is
        // GONE.
        assertFalse(requests.stream().anyMatch(r -> r.startsWith("/api/barrios")));
        assertEquals(View.GONE, d.findViewById(R.id.spinnerBarrio).getVisibility());
        assertEquals(asList("All", "4", "3", "5"), keys(d, R.id.spinnerRegimen));
        assertEquals(asList("-1", "100000", "200000", "300000", "500000", "1000000"), keys(d, R.id.spinnerPrecio));

        pick(d, R.id.spinnerRegimen, "3");
        // A different operation reloads the types and replaces the price steps.
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerTipoDeInmueble).equals(asList("All", "1", "3", "5")));
        assertEquals(asList("-1", "500", "750", "1000", "1500", "2000"), keys(d, R.id.spinnerPrecio));
        settle();
        pick(d, R.id.spinnerProvincia, "10");
        // Choosing a province reloads the towns for it.
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerPoblacion).equals(asList("All", "101")));
        settle();
        pick(d, R.id.spinnerPrecio, "1500");
        apply(menu, d);

        String query = listingRequests().get(0);
        assertTrue(query, query.contains("CodigoZonaGeo=10&IdTipoOperacion=3") && query.contains("PrecioMax=1500"));
        assertEquals(1, rows(menu));
        assertEquals("1004", row(menu, 0).mItem.getID());

        // Reopening after applying reloads the lists and restores the operation, province and
        // price chosen before.
        AlertDialog again = openFilter(menu);
        AppTestSupport.waitFor(() -> keys(again, R.id.spinnerSituaciones).equals(asList("All", "1011", "1012")));
        settle();
        assertEquals(asList("3", "10", "1500"), asList(selected(again, R.id.spinnerRegimen),
                selected(again, R.id.spinnerProvincia), selected(again, R.id.spinnerPrecio)));
    }

    @Test
    public void withoutLocationLevelsAnotherOperationStillReloadsTheTypes() {
        // With this setting the province spinner is hidden, yet changing the operation must still
        // reload the types.
        AgencyServer.setConfig("filtro_provi", "4");
        AlertDialog d = openFilter(AnuncioFragmentTest.openListFromDrawer());
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerTipoDeInmueble).size() > 1);
        settle();
        assertEquals(View.GONE, d.findViewById(R.id.spinnerProvincia).getVisibility());

        pick(d, R.id.spinnerRegimen, "3");
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerTipoDeInmueble).equals(asList("All", "1", "3", "5")));
    }

    @Test
    public void aFilterTheSystemRebuildsInANewProcessLoadsItsListsAgain() {
        ActivityController<MenuActivity> controller = AppTestSupport.menuController();
        MenuActivityTest.open(controller.get(), "Inmuebles");
        AppTestSupport.waitFor(() -> rows(controller.get()) > 0);
        openFilter(controller.get());
        settle();
        ReflectionHelpers.setStaticField(FilterDialogFragment.class, "mLinkedHashMapType", null); // no newInstance in the new process
        // Recreating rebuilds the activity and its filter fragment from saved state; the rebuilt
        // dialog must fetch its lists again.
        controller.recreate();
        AlertDialog d = (AlertDialog) ((FilterDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerSituaciones).size() > 1);
        assertEquals(asList("All", "4", "3", "5"), keys(d, R.id.spinnerRegimen));
    }

    @Test
    public void familyTreeAndNeighbourhoodLevelWorkWhenConfigured() {
        // These settings add the family grouping of types and the neighbourhood spinner.
        AgencyServer.setConfig("filtro_familia", "1");
        AgencyServer.setConfig("filtro_barrio", "1");
        MenuActivity menu = AnuncioFragmentTest.openListFromDrawer();
        AlertDialog d = openFilter(menu);
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerBarrio).size() > 1);
        settle();
        Spinner types = d.findViewById(R.id.spinnerTipoDeInmueble);
        // Items print as single-entry maps; the child type is indented under its family.
        assertEquals("[{0=Viviendas}, {3=   -   Ático}]", asList(types.getItemAtPosition(1), types.getItemAtPosition(4)).toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.spinnerBarrio).getVisibility());

        // Picking a child type loads neighbourhoods, and the provinces request carries that type
        // in its path.
        pick(d, R.id.spinnerTipoDeInmueble, "3");
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerBarrio).equals(asList("All", "10112")));
        assertTrue(AgencyServer.requests().contains("/api/provincias/All/3/7/1/es/1"));
        settle();
        // Picking the family entry sends its own provinces request and reloads the areas.
        pick(d, R.id.spinnerTipoDeInmueble, "0");
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerSituaciones).contains("2021"));
        assertTrue(AgencyServer.requests().contains("/api/provincias/All/1/7/1/es/0"));
        settle();
        pick(d, R.id.spinnerSituaciones, "1011");
        AppTestSupport.waitFor(() -> keys(d, R.id.spinnerBarrio).equals(asList("All", "10111", "10112")));
        settle();
        pick(d, R.id.spinnerBarrio, "10111");
        apply(menu, d);

        String query = listingRequests().get(0);
        // The applied query carries the neighbourhood code as the zone and the family of the
        // chosen type.
        assertTrue(query, query.contains("CodigoZonaGeo=10111") && query.contains("FamiliaTipoInmueble=1"));
        assertEquals(1, rows(menu));
        assertEquals("1001", row(menu, 0).mItem.getID());
    }
}
