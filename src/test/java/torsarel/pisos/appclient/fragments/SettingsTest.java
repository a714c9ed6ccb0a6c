/*
 * Robolectric tests of the menu's static web pages and of the settings screen. Each test starts
 * MenuActivity, moves between screens by title or by clicking list rows, and checks the current
 * fragment, the URL its WebView was given, the row texts, and where back leads. The last test
 * picks English and checks the rebuilt activity's menu, its settings rows, its page URLs and its
 * home slogan.
 */
package torsarel.pisos.appclient.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsarel.pisos.appclient.activities.MenuActivityTest.*;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.activities.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private static String pageUrl(Fragment f) {
        // Robolectric's WebView loads nothing; its shadow only records the last URL passed to it,
        // and that URL is what the tests compare.
        return shadowOf((WebView) f.getView().findViewById(R.id.webViewBrowser)).getLastLoadedUrl();
    }

    /** The rows of the current list screen, laid out so they exist (Robolectric lays out nothing itself). */
    private static RecyclerView rows(MenuActivity a) {
        // The current fragment's root view must itself be the RecyclerView, or this cast throws.
        RecyclerView list = (RecyclerView) current(a).getView();
        // Rows are created only by a layout pass, so the list is given a fixed 480 by 800 px size;
        // rows that fall below 800 px would not become children and would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static List<String> texts(MenuActivity a, int textId) {
        List<String> texts = new ArrayList<>();
        // rows(a) is called again at each step, so the list is measured and laid out anew before
        // each read.
        for (int i = 0; i < rows(a).getChildCount(); i++)
            texts.add(((TextView) rows(a).getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void click(MenuActivity a, int row) {
        rows(a).getChildAt(row).performClick();
        idle();
    }

    @Test
    public void staticPagesShowThePageOfTheCurrentLanguage() {
        MenuActivity a = startMenu(menuIntent());
        // Title i opens page static(i+1), so "Servicios" at i = 1 is expected to load static2.
        String[] titles = {"Quiénes somos", "Servicios", "Financiación"};
        for (int i = 0; i < 3; i++) {
            open(a, titles[i]);
            assertTrue(current(a) instanceof BrowserFragment);
            assertEquals("http://localhost/static" + (i + 1) + "?webview=1&lang=es", pageUrl(current(a)));
            assertEquals("static" + (i + 1), screen(a));
            back(a);
            assertTrue(current(a) instanceof HomeFragment);
        }
    }

    @Test
    public void settingsListsLanguageVersionAndLegalTextAndBackReturnsFromEach() {
        MenuActivity a = startMenu(menuIntent());
        // The toolbar menu item with id 0 is passed straight to onOptionsItemSelected, as a tap on
        // it would be.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(0));
        idle();
        assertTrue(current(a) instanceof ConfiguracionFragment);
        // The row indices clicked below follow this order: 0 is language, 1 is version, 2 is legal
        // notice.
        assertEquals(Arrays.asList("Idioma", "Versión", "Aviso legal"), texts(a, R.id.txtOpcionConfiguracion));

        click(a, 0);
        assertEquals(Arrays.asList("es", "en"), texts(a, R.id.txtCodigoIdioma));
        // Going back after each option returns to the settings list, so the next row index refers
        // to the same list.
        back(a);
        click(a, 1);
        assertEquals("Versión 1.3", text(current(a), R.id.version));
        back(a);
        click(a, 2);
        // The legal text screen is identified by its fragment tag, not by its class.
        assertEquals("texto_legal", current(a).getTag());
        assertEquals("http://localhost/texto_legal?webview=1&lang=es", pageUrl(current(a)));
        back(a);
        assertTrue(current(a) instanceof ConfiguracionFragment);
    }

    @Test
    public void choosingALanguageRebuildsTheAppInIt() {
        // A controller is kept because choosing a language recreates the activity;
        // controller.get() is called again after the click so the test reads the instance the
        // controller holds at that point.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, menuIntent()).setup();
        idle();
        open(controller.get(), "Quiénes somos");
        open(controller.get(), "Configuración");
        // Row 0 opens the language list, where row 1 is "en".
        click(controller.get(), 0);

        click(controller.get(), 1); // "en": recreates the activity
        MenuActivity a = controller.get();
        // The private Google API client of the recreated activity is read by reflection and must
        // be connected again.
        assertTrue(((GoogleApiClient) ReflectionHelpers.getField(a, "mGoogleApiClient")).isConnected());
        assertEquals(Arrays.asList("Home", "Properties", "About us", "Services", "Financing", "Contact",
                "Sell your property", "Where we are", "Settings"), titles(a));
        // After the rebuild the settings list is shown again, now with English labels.
        assertEquals(Arrays.asList("Language", "Version", "Legal notice"), texts(a, R.id.txtOpcionConfiguracion));
        open(a, "About us");
        // The same first static page is now requested with lang=en.
        assertEquals("http://localhost/static1?webview=1&lang=en", pageUrl(current(a)));
        open(a, "Home");
        assertEquals("Your next home, one step away", text(current(a), R.id.txtSlogan));
    }
}
