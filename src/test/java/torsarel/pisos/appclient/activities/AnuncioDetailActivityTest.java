/*
 * Robolectric tests that reach the listing detail the way a user does: they open the "Inmuebles"
 * drawer item, click a row of the list, and build the detail activity from the intent the menu
 * recorded. From there they check the feature, energy, price and address texts, the dial and
 * enquiry buttons, and the photo pager's arrows that wrap around. They also check that the map
 * screen shows a marker, a circle or neither depending on how exact the address is. The enquiry
 * form is covered for sending, for refusal without the legal check and for an answer that arrives
 * after the form is gone, with the stub server recording what was sent.
 */
package torsarel.pisos.appclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.fragments.AnuncioFragmentTest;
import torsarel.pisos.appclient.fragments.ContactoFragment;

@RunWith(RobolectricTestRunner.class)
public class AnuncioDetailActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Drawer "Inmuebles", tap on row {@code row} (page 1 holds 1001..1004), then the detail it starts. */
    private static AnuncioDetailActivity openDetail(int row) {
        // Row indexes are adapter positions on the first page, so row 0 is listing 1001 and row 3
        // is listing 1004.
        MenuActivity menu = AppTestSupport.openDrawerItem("Inmuebles", "buscador");
        // The count must be greater than the row, so opening row 3 waits until at least four items
        // are bound to the adapter.
        AppTestSupport.waitFor(() -> menu.findViewById(R.id.recyclerViewAnuncios) != null
                && ((RecyclerView) menu.findViewById(R.id.recyclerViewAnuncios)).getAdapter().getItemCount() > row);
        RecyclerView list = menu.findViewById(R.id.recyclerViewAnuncios);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the row is scrolled into view and the next line waits for its holder.
        list.scrollToPosition(row);
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Robolectric records started activities instead of launching them; this pops the intent
        // the row click produced, so the detail is built with the exact extras the list passed.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AnuncioDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the views are filled in
        // before the tests read them.
        return Robolectric.buildActivity(AnuncioDetailActivity.class, intent).setup().get();
    }

    /**
     * Collects, depth first, the text of every TextView under v, each followed by "|"; other leaf
     * views add nothing. A row holding the label "Habitaciones" and the value "3" gives
     * "Habitaciones|3|", so one contains() check proves both that the label and value are present
     * and that they sit next to each other.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup rather
     * than at the assertion.
     */
    private static String text(AnuncioDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<item id>". With
     * item ids equal to positions, this returns the view of the page now shown, so callers look it
     * up again after every move.
     */
    private static View page(AnuncioDetailActivity detail, ViewPager pager) {
        return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /**
     * Each photo page carries its own arrows, so the click goes to the arrow on the current page.
     */
    private static void clickArrow(AnuncioDetailActivity detail, ViewPager pager, int arrow) {
        page(detail, pager).findViewById(arrow).performClick();
        // Called with a condition that is already true, so its only effect is whatever waitFor
        // runs before checking; callers read the pager after it.
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void tappedListingShowsItsDetailAndItsButtonsDialAndOpenTheEnquiry() {
        AnuncioDetailActivity detail = openDetail(0);

        assertEquals("Piso en Sol, Madrid, Centro", detail.getTitle().toString());
        String feats = texts(detail.findViewById(R.id.layout_anuncio_caracteristicas));
        assertTrue(feats, feats.contains("Referencia|SM-V-1001|") && feats.contains("Habitaciones|3|")
                && feats.contains("Superficie construida|85 m2|") && feats.contains("Ascensor|Sí|"));
        String energy = texts(detail.findViewById(R.id.layout_anuncio_caracteristicas_energeticas));
        assertTrue(energy, energy.contains("Consumo|145 kwh/m2|") && energy.contains("Emisiones|32 Kg CO2/m2|"));
        assertTrue(text(detail, R.id.txtContentDescripcion).startsWith("Piso luminoso"));
        assertTrue(text(detail, R.id.txtPrecioInmueble).startsWith("285.000"));
        // The four texts are joined with single spaces: the street, the zone, the label for the
        // finer zone and that zone's value.
        assertEquals("Calle del Arenal Sol, Madrid Distrito Centro", text(detail, R.id.txtDireccionContent) + " "
                + text(detail, R.id.txtZonaContent) + " " + text(detail, R.id.txtZonaMasDetalle) + " " + text(detail, R.id.txtZonaMasDetalleContent));

        // The telephony feature is switched on before the click, so the test runs on a device that
        // reports it can place calls.
        shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        detail.findViewById(R.id.buttonTelefono).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number keeps its spaces inside the tel: URI exactly as the listing gives it.
        assertEquals("tel:912 345 678", dial.getData().toString());

        detail.findViewById(R.id.buttonContacto).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnuncioContactoFormActivity.class.getName(), form.getComponent().getClassName());
        // The enquiry form receives the listing id as a String extra named "anuncioID".
        assertEquals("1001", form.getStringExtra("anuncioID"));
    }

    @Test
    public void theCallIconKeepsItsPlaceWhenTheButtonIsLaidOutAgain() {
        AnuncioDetailActivity detail = openDetail(0);
        View call = detail.findViewById(R.id.buttonTelefono);
        Drawable icon = ((TextView) call).getCompoundDrawables()[0];
        // The widths alternate between 301 and 401 and the left bound is taken after the first
        // pair. Repeating the same pair must leave the icon at the same place, so its position
        // cannot drift by adding up over repeated layouts.
        call.layout(0, 0, 301, 100);
        call.layout(0, 0, 401, 100);
        int left = icon.getBounds().left;
        call.layout(0, 0, 301, 100);
        call.layout(0, 0, 401, 100);
        assertEquals(left, icon.getBounds().left);
    }

    @Test
    public void photoArrowsMoveThroughThePhotosAndWrapAround() {
        // Row 1 is the listing with three photos; the first page loads the image whose URL ends in
        // green.png.
        AnuncioDetailActivity detail = openDetail(1);
        ViewPager pager = detail.findViewById(R.id.ad_detail_viwer_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The image view's URL is read from its private mUrl field, because the test has no other
        // way to see which photo it was asked to load.
        String url = ReflectionHelpers.getField(page(detail, pager).findViewById(R.id.swipe_frag_image_view), "mUrl");
        assertTrue(url, url.endsWith("/imgs/fotos/green.png"));

        // Position trace: right moves 0 to 1, two more rights go to 2 and then wrap to 0, and left
        // from 0 wraps to 2. The counter then reads "3 / 3", which is position plus one over the
        // count.
        clickArrow(detail, pager, R.id.arrowToRight);
        assertEquals(1, pager.getCurrentItem());
        clickArrow(detail, pager, R.id.arrowToRight);
        clickArrow(detail, pager, R.id.arrowToRight);
        assertEquals(0, pager.getCurrentItem());
        clickArrow(detail, pager, R.id.arrowToLeft);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 3", ((TextView) page(detail, pager).findViewById(R.id.tvNumPhotos)).getText().toString());
    }

    /**
     * Opens the detail for the given row, clicks the location block and builds the map activity
     * from the intent that click recorded. It waits until the map fragment has a map with a camera
     * target, so callers can assert on the camera at once.
     */
    private static GoogleMap openMap(int row) {
        AnuncioDetailActivity detail = openDetail(row);
        detail.findViewById(R.id.relativeLayoutLocalizacion).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapsDetailAnuncioActivity.class.getName(), intent.getComponent().getClassName());
        MapsDetailAnuncioActivity maps = Robolectric.buildActivity(MapsDetailAnuncioActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mapActivityDetail);
        AppTestSupport.waitFor(() -> fragment.getMap() != null && fragment.getMap().getCameraTarget() != null);
        return fragment.getMap();
    }

    @Test
    public void mapOfAnExactAddressShowsAMarkerWithItsInfoWindow() {
        GoogleMap map = openMap(0);

        // With an exact address the camera centres on the point at zoom 15, with one marker and no
        // circle.
        assertEquals("40.4172,-3.7067 15.0", map.getCameraTarget().latitude + "," + map.getCameraTarget().longitude + " " + map.getCameraZoom());
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getCircles().isEmpty());
        assertEquals(map.getMarkers().get(0), map.getInfoWindowMarker());
        // The info window is already open on that marker, and its two lines give the street with
        // its number and then the zone.
        assertEquals("Calle del Arenal, 12|Sol, Madrid|", texts(map.getInfoWindowView()));
    }

    @Test
    public void mapHidesTheSpotWithACircleForStreetOnlyAndShowsNothingForNeighbourhoodOnly() {
        // Row 1 has only its street: no marker is placed, and a circle of radius 500 is centred
        // where the camera points.
        GoogleMap street = openMap(1);
        assertTrue(street.getMarkers().isEmpty());
        assertEquals(1, street.getCircles().size());
        assertEquals(500, street.getCircles().get(0).getRadius(), 0);
        assertEquals(street.getCameraTarget(), street.getCircles().get(0).getCenter());

        AppTestSupport.reset();
        // Row 3 has only its neighbourhood: nothing is drawn, and the camera uses zoom 14 instead
        // of 15.
        GoogleMap barrio = openMap(3);
        assertTrue(barrio.getMarkers().isEmpty());
        assertTrue(barrio.getCircles().isEmpty());
        assertEquals(14, barrio.getCameraZoom(), 0);
    }

    private static AnuncioContactoFormActivity openEnquiry() {
        AnuncioDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.buttonContacto).performClick();
        return Robolectric.buildActivity(AnuncioContactoFormActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills the name, the email, the message and the legal check, presses send, and gives pending
     * work a pass before returning.
     */
    private static void fill(AnuncioContactoFormActivity form, String email, boolean legal) {
        ((TextView) form.findViewById(R.id.input_name)).setText("Ana Pérez");
        ((TextView) form.findViewById(R.id.input_email)).setText(email);
        ((TextView) form.findViewById(R.id.input_message)).setText("¿Sigue disponible?");
        ((CheckBox) form.findViewById(R.id.chkAvisoLegal)).setChecked(legal);
        form.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor(() -> true);
    }

    /**
     * Returns null while no fragment is tagged ContactoFragment.TAG or its dialog is not an
     * AlertDialog, so waitFor can poll it until the answer appears.
     */
    private static AlertDialog dialog(AnuncioContactoFormActivity form) {
        DialogFragment f = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(ContactoFragment.TAG);
        return f == null || !(f.getDialog() instanceof AlertDialog) ? null : (AlertDialog) f.getDialog();
    }

    @Test
    public void enquirySendsTheListingIdAndLinkShowsTheAnswerAndGoesBack() {
        AnuncioContactoFormActivity form = openEnquiry();
        fill(form, "ana@example.com", true);
        // Waits for both the server receipt and the answer dialog, since the dialog only follows
        // the reply.
        AppTestSupport.waitFor(() -> AgencyServer.messages("contactoInmueble").size() == 1 && dialog(form) != null);

        Map<String, String> sent = AgencyServer.messages("contactoInmueble").get(0);
        assertEquals("1001", sent.get("IDAnuncio"));
        // The link sent with the enquiry ends with the detail path of listing 1001.
        assertTrue(sent.get("link"), sent.get("link").endsWith("/detalle/inmueble/1001"));
        assertEquals("ana@example.com", sent.get("Email"));
        AlertDialog answer = dialog(form);
        assertEquals("Mensaje enviado con éxito", shadowOf(answer).getMessage().toString());
        // Pressing OK on the success dialog finishes the form.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> true);
        assertTrue(form.isFinishing());
    }

    @Test
    public void anEnquiryAnswerThatComesAfterTheFormIsClosedIsDropped() {
        AnuncioDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.buttonContacto).performClick();
        ActivityController<AnuncioContactoFormActivity> controller =
                Robolectric.buildActivity(AnuncioContactoFormActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        AnuncioContactoFormActivity form = controller.get();
        ((TextView) form.findViewById(R.id.input_name)).setText("Ana Pérez");
        ((TextView) form.findViewById(R.id.input_email)).setText("ana@example.com");
        ((CheckBox) form.findViewById(R.id.chkAvisoLegal)).setChecked(true);
        form.findViewById(R.id.btn_send).performClick();
        // The form is paused, stopped and destroyed after send but before the server answers.
        controller.pause().stop().destroy();

        // There is no assertion after this point: the test passes only if the reply reaching a
        // destroyed form throws nothing once work has settled.
        AppTestSupport.waitFor(() -> AgencyServer.messages("contactoInmueble").size() == 1);
        AnuncioFragmentTest.settle();
    }

    @Test
    public void enquiryWithoutTheLegalCheckIsNotSentAndItsDialogKeepsTheForm() {
        AnuncioContactoFormActivity form = openEnquiry();
        // With the legal box left unchecked, a refusal dialog appears at once and nothing goes to
        // the server.
        fill(form, "ana@example.com", false);
        AlertDialog refusal = dialog(form);
        assertNotNull(refusal);
        assertEquals("Debe aceptar las condiciones de envío.", shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> true);
        // Pressing OK on the refusal keeps the form open so the user can tick the box.
        assertFalse(form.isFinishing());
        assertTrue(AgencyServer.messages("contactoInmueble").isEmpty());
    }
}
