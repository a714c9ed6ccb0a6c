/*
 * Launches MainActivity against the stub server. A normal launch loads a menu for each of two
 * languages and saves the logo file, then stops on the licence-refusal snackbar without starting
 * another activity. With the server stopped, the same screen shows the connection error instead.
 * The teardown starts the server again because one test stops it.
 */
package torsarel.pisos.appclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.Snackbar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AgencyServer.start();
    }

    private static String snackbarText(MainActivity main) {
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void launchLoadsEverythingThenStopsAtTheLicenceRefusal() {
        MainActivity main = AppTestSupport.launch();

        // The private map of menus keyed by language code, read by reflection; the English entry
        // holds the "Where we are" item.
        Map<String, String> menus = ReflectionHelpers.getField(main, "mMapMenuLang");
        assertEquals(2, menus.size());
        assertTrue(menus.get("en").contains("Where we are"));
        assertTrue(new File(main.getFilesDir(), "applogo.png").length() > 0);
        // The snackbar shows the licence-refusal text, and the next line confirms that the launch
        // went no further.
        assertEquals(main.getString(R.string.error_permiso_app), snackbarText(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheConnectionError() {
        AgencyServer.stop();
        // Built directly rather than through AppTestSupport.launch, so the test waits only for the
        // error snackbar.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> snackbarText(main) != null);

        assertEquals(main.getString(R.string.error_message_connection), snackbarText(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
