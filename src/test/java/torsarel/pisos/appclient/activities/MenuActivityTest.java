/*
 * Drives MenuActivity through its navigation drawer and offers public static helpers that other
 * tests reuse. menuIntent takes the intent a real launch hands over, startMenu builds the activity
 * and runs the main looper, titles reads the drawer items, open selects one by title, and current
 * returns the fragment in the main frame. The tests check which fragment and title each drawer
 * item gives, that menu entries of an unknown tipo or with a blank title are left out, that a menu
 * lacking the Spanish entry leaves the drawer empty, and how back works with the drawer and the
 * exit dialog.
 */
package torsarel.pisos.appclient.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.fragments.*;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The Spanish drawer titles in order; index i pairs with screens[i] in the first test.
     */
    static final List<String> ES = Arrays.asList("Inicio", "Inmuebles", "Quiénes somos", "Servicios",
            "Financiación", "Contacto", "Vende tu inmueble", "Dónde estamos", "Configuración");

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** The extras the launch hands on. */
    public static Intent menuIntent() {
        return AppTestSupport.menuIntent(AppTestSupport.launch());
    }

    public static MenuActivity startMenu(Intent intent) {
        MenuActivity a = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Fragment transactions posted during creation only run when the main looper is idled, so
        // current() would be empty without this.
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> titles(MenuActivity a) {
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    public static void open(MenuActivity a, String title) {
        // Selection goes straight through onNavigationItemSelected, not through a tap in the
        // drawer. An unknown title gives indexOf -1, and getItem then throws.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().getItem(titles(a).indexOf(title)));
        idle();
    }

    public static Fragment current(MenuActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    public static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    public static String screen(MenuActivity a) {
        // Returns the screen name the app last reported to analytics; the tests compare it with
        // "Home" and "Configuración".
        return FirebaseAnalytics.getInstance(a).getCurrentScreenName();
    }

    public static void back(MenuActivity a) {
        a.onBackPressed();
        idle();
    }

    private static void answerExit(MenuActivity a, int button) {
        // BUTTON_POSITIVE on the exit dialog finishes the activity and BUTTON_NEGATIVE keeps it,
        // as the two tests show.
        DialogFragment exit = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ExitAppDialogFragment.TAG);
        ((AlertDialog) exit.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void menuOpensHomeAndEachDrawerItemAndBackLeavesThroughTheExitDialog() {
        MenuActivity a = startMenu(menuIntent());

        assertEquals(ES, titles(a));
        for (int i = 0; i < ES.size(); i++)
            assertNotNull(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().getItem(i).getIcon());
        Fragment home = current(a);
        assertTrue(home instanceof HomeFragment);
        assertNotNull(((ImageView) home.getView().findViewById(R.id.imgLogo)).getDrawable());
        assertEquals("Inmobiliaria Sol y Mar", text(home, R.id.txtAgencia));
        assertEquals("Tu próximo hogar, a un paso", text(home, R.id.txtSlogan));
        assertEquals("Cerca de mí", text(home, R.id.txtCercadeMi));
        assertFalse(((Switch) home.getView().findViewById(R.id.switchCercaDeMi)).isChecked());
        assertEquals("Home", screen(a));

        // The home button opens the listing search under the tag "buscador".
        home.getView().findViewById(R.id.buttonHome).performClick();
        idle();
        assertEquals("buscador", current(a).getTag());
        assertTrue(current(a) instanceof AnuncioFragment);

        // Three drawer items, from "Quiénes somos" to "Financiación", all open a BrowserFragment.
        Class<?>[] screens = {HomeFragment.class, AnuncioFragment.class, BrowserFragment.class, BrowserFragment.class,
                BrowserFragment.class, ContactoFragment.class, CaptacionFragment.class, MapsFragment.class,
                ConfiguracionFragment.class};
        for (int i = 0; i < screens.length; i++) {
            open(a, ES.get(i));
            assertEquals(ES.get(i), screens[i], current(a).getClass());
            assertEquals(ES.get(i), a.getTitle().toString());
        }
        // After the loop, the last screen reported is the last item opened.
        assertEquals("Configuración", screen(a));

        // Back from any item returns to home and its "Inicio" title; back on home then raises the
        // exit dialog.
        back(a);
        assertTrue(current(a) instanceof HomeFragment);
        assertEquals("Inicio", a.getTitle().toString());
        back(a);
        answerExit(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuItemsOfUnknownTipoOrWithoutTitleAreLeftOut() {
        Intent intent = menuIntent();
        // The "menu" extra is JSON mapping each language code to a JSON array string of items.
        Map<String, String> menus = new Gson().fromJson(intent.getStringExtra("menu"), Map.class);
        JsonArray given = JsonParser.parseString(menus.get("es")).getAsJsonArray();
        // The new Spanish list starts with an item of tipo 99, then a copy of the second real item
        // whose title is a single space, then all the real items. Both extras must be dropped, so
        // the drawer matches ES exactly.
        JsonArray es = JsonParser.parseString("[{\"tipo\":\"99\",\"titulo\":\"Desconocido\"}]").getAsJsonArray();
        JsonObject untitled = given.get(1).getAsJsonObject().deepCopy();
        untitled.addProperty("titulo", " ");
        es.add(untitled);
        es.addAll(given);
        menus.put("es", es.toString());
        MenuActivity a = startMenu(intent.putExtra("menu", new Gson().toJson(menus)));

        assertEquals(ES, titles(a));
        assertTrue(current(a) instanceof HomeFragment);
        // Opening "Contacto" and "Configuración" shows that the kept items still open their own
        // screens and are not shifted by the dropped entries.
        open(a, "Contacto");
        assertTrue(current(a) instanceof ContactoFragment);
        open(a, "Configuración");
        assertTrue(current(a) instanceof ConfiguracionFragment);
    }

    @Test
    public void aMenuWithoutTheCurrentLanguageLeavesTheDrawerEmpty() {
        Intent intent = menuIntent();
        Map<String, String> menus = new Gson().fromJson(intent.getStringExtra("menu"), Map.class);
        // Without the Spanish list the drawer has no items and no fragment is shown.
        menus.remove("es");
        MenuActivity a = startMenu(intent.putExtra("menu", new Gson().toJson(menus)));

        assertTrue(titles(a).isEmpty());
        assertNull(current(a));
    }

    @Test
    public void backClosesAnOpenDrawerAndNoOnTheExitDialogStaysHome() {
        MenuActivity a = startMenu(menuIntent());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back with the drawer open closes the drawer and does not raise the exit dialog.
        back(a);
        // Each round advances the looper 50 ms and draws the window, so the 20 rounds give about
        // one second for the close to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) { // Robolectric draws nothing itself; the drawer slides in computeScroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ExitAppDialogFragment.TAG));

        back(a);
        // Answering no keeps the activity running with home still shown.
        answerExit(a, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertTrue(current(a) instanceof HomeFragment);
    }
}
