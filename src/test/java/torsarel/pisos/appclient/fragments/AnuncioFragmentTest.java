/*
 * Robolectric tests for the listings screen. They cover loading four rows per request as the list
 * scrolls, asking again for a page that failed, dropping a failure that arrives after the activity
 * is destroyed, and showing the server's message when a search has no results. The static helpers
 * read the RecyclerView's adapter and the stub server's recorded request paths.
 * FilterDialogFragmentTest also uses them through static import. Tests measure pages by counting
 * listing requests, so some clear the server's records first so that index 0 is the request under
 * test.
 */
package torsarel.pisos.appclient.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.activities.AnuncioDetailActivity;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.adapters.MyAnuncioRecyclerViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class AnuncioFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    static MenuActivity openListFromDrawer() {
        MenuActivity menu = AppTestSupport.openDrawerItem("Inmuebles", "buscador");
        // Blocks until the first page has filled the adapter, so callers can count rows right
        // away.
        AppTestSupport.waitFor(() -> rows(menu) > 0);
        return menu;
    }

    static int rows(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.recyclerViewAnuncios);
        // Gives 0 while the view or its adapter is not there yet, so waitFor predicates can poll
        // this before the fragment has set up the list.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static MyAnuncioRecyclerViewAdapter.ViewHolder row(MenuActivity menu, int position) {
        RecyclerView list = menu.findViewById(R.id.recyclerViewAnuncios);
        // Scrolling and then idling the main looper lets the RecyclerView lay the row out;
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (MyAnuncioRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static List<String> listingRequests() {
        // Keeps arrival order, so get(0) is the first listing request recorded since the last
        // clearRecords.
        return AgencyServer.requests().stream().filter(r -> r.startsWith("/api/anunciosNuevo")).collect(Collectors.toList());
    }

    /** Idles until the stub server has received no request for a while (repeated loads have all come back). */
    public static void settle() {
        // seen starts at -1, so the body runs at least once. The loop stops only when a 400 ms
        // window adds no request. With counts 3, then 4, then 4, it waits twice after the first
        // pass and leaves when 4 equals 4.
        for (int seen = -1; seen != AgencyServer.requests().size(); ) {
            seen = AgencyServer.requests().size();
            long until = System.currentTimeMillis() + 400;
            AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
        }
    }

    @Test
    public void homeSearchListsFourAtATimeLoadsTheRestOnScrollAndATapOpensTheDetail() {
        MenuActivity menu = AppTestSupport.startMenu();
        menu.findViewById(R.id.buttonHome).performClick();
        AppTestSupport.waitFor(() -> rows(menu) > 0);
        RecyclerView list = menu.findViewById(R.id.recyclerViewAnuncios);
        // The first page holds four rows, matching AnunciosPorParrilla=4 in the first request.
        assertEquals(4, rows(menu));
        assertTrue(listingRequests().get(0).contains("AnunciosPorParrilla=4&Pagina=0&Idioma=es"));

        list.scrollBy(0, 10000);
        list.scrollBy(0, -10); // moving on at the bottom while the page is on its way asks for no other
        list.scrollBy(0, 10);
        // After settling there must be exactly two pages and two requests, so the small
        // back-and-forth scroll above asked for nothing extra.
        settle();
        assertEquals(8, rows(menu));
        assertEquals(2, listingRequests().size());
        list.scrollBy(0, 10000);
        // The third page brings only two rows, for ten in all; the later scroll past its end still
        // leaves three requests.
        AppTestSupport.waitFor(() -> rows(menu) == 10);
        list.scrollBy(0, 10000);
        settle();
        assertEquals(3, listingRequests().size());
        assertTrue(listingRequests().get(1).contains("Pagina=1") && listingRequests().get(2).contains("Pagina=2"));
        assertTrue(row(menu, 9).mTxtTitulo.getText().toString().contains("Casco Antiguo"));

        // Tapping the first row starts the detail activity with the listing passed as JSON in the
        // "anuncio" extra; only its ID field is checked.
        row(menu, 0).itemView.performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AnuncioDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", new Gson().fromJson(next.getStringExtra("anuncio"), JsonObject.class).get("ID").getAsString());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainAndAFailureAfterTheListIsGoneIsDropped() {
        ActivityController<MenuActivity> controller = AppTestSupport.menuController();
        MenuActivity menu = controller.get();
        menu.findViewById(R.id.buttonHome).performClick();
        AppTestSupport.waitFor(() -> rows(menu) > 0);
        RecyclerView list = menu.findViewById(R.id.recyclerViewAnuncios);
        View progress = menu.findViewById(R.id.listado_anuncios_progressBar);

        // With the server stopped, the page-1 request fails; the progress bar being hidden shows
        // that the failure was handled.
        AgencyServer.stop();
        list.scrollBy(0, 10000);
        AppTestSupport.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        AgencyServer.start();
        // Clearing the records makes get(0) below the retried request, which asks for page 1 again
        // rather than page 2.
        AgencyServer.clearRecords();
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        AppTestSupport.waitFor(() -> rows(menu) == 8);
        assertTrue(listingRequests().get(0).contains("Pagina=1"));

        // A request left in flight while the activity is paused, stopped and destroyed; settle
        // lets its failure arrive afterwards, and the test passes as long as nothing throws.
        AgencyServer.stop();
        list.scrollBy(0, 10000);
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void aSearchWithoutResultsShowsTheServerMessageInsteadOfTheList() {
        MenuActivity menu = openListFromDrawer();
        assertEquals(4, rows(menu));
        AlertDialog filter = FilterDialogFragmentTest.openFilter(menu);
        // Waits for the cascade to reach the last filter list and settles before picking, so no
        // late reload follows the pick.
        AppTestSupport.waitFor(() -> FilterDialogFragmentTest.keys(filter, R.id.spinnerSituaciones).size() > 1);
        settle();
        FilterDialogFragmentTest.pick(filter, R.id.spinnerRegimen, "5");
        settle();
        // Cleared so that the first listing request recorded is the filtered one.
        AgencyServer.clearRecords();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> menu.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertTrue(listingRequests().get(0).contains("IdTipoOperacion=5"));
        assertEquals("No hay inmuebles que cumplan los criterios de búsqueda.",
                ((TextView) menu.findViewById(R.id.txtMessage)).getText().toString());
        // The list is made INVISIBLE, not GONE, while the message is shown.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.recyclerViewAnuncios).getVisibility());
    }
}
