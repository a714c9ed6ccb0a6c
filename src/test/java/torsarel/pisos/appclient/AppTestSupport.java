package torsarel.pisos.appclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.activities.MainActivity;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.models.Agencia;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;

/**
 * Shared steps of the tests: the stub server, waiting for Volley's answers on the main looper,
 * and the launch that every job starts behind (MainActivity stops at the licence refusal, so the
 * tests hand its answers on to MenuActivity as MainActivity would).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stub server and forgets the singletons a previous test's launch built. */
    public static void reset() {
        if (System.getenv("TEST_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        AgencyServer.start();
        AgencyServer.resetConfig();
        AgencyServer.clearRecords();
        ReflectionHelpers.setStaticField(Configuracion.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Translation.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Agencia.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds; Volley's threads post their answers there. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity and waits until every answer of the launch has been counted. */
    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> (int) ReflectionHelpers.getField(main, "requestToDo") == 0);
        return main;
    }

    /** The extras MainActivity builds for MenuActivity from the server's answers. */
    public static Intent menuIntent(MainActivity main) {
        Intent intent = new Intent(main, MenuActivity.class);
        intent.putExtra("configuracion", (String) ReflectionHelpers.getField(main, "mConfiguracionStr"));
        intent.putExtra("agencia", (String) ReflectionHelpers.getField(main, "mAgenciaStr"));
        intent.putExtra("menu", new Gson().toJson((Object) ReflectionHelpers.getField(main, "mMapMenuLang")));
        return intent;
    }

    /** Launches, then starts MenuActivity with what the launch hands on. */
    public static MenuActivity startMenu() {
        return menuController().get();
    }

    /** As startMenu, keeping the controller that drives MenuActivity's lifecycle. */
    public static ActivityController<MenuActivity> menuController() {
        return Robolectric.buildActivity(MenuActivity.class, menuIntent(launch())).setup();
    }

    /** Starts MenuActivity as above and opens the drawer item of that title, as a tap on it does. */
    public static MenuActivity openDrawerItem(String title, String tag) {
        MenuActivity menu = startMenu();
        Menu items = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().toString().equals(title)) {
                menu.onNavigationItemSelected(items.getItem(i));
            }
        }
        waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return menu;
    }
}
