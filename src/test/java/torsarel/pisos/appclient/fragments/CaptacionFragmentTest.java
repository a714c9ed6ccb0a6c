/*
 * Tests the property-offer form. The property type is picked in a separate list activity started
 * for result; the tests then check the values sent to the agency and the order in which required
 * fields are validated. The form helpers come from ContactoFragmentTest through static import.
 * openTypeList sets the request and lista fields, and choose reads them, so choose works only
 * after an openTypeList call.
 */
package torsarel.pisos.appclient.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static torsarel.pisos.appclient.fragments.ContactoFragmentTest.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.activities.ListaTiposInmueble;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.models.Configuracion;

@RunWith(RobolectricTestRunner.class)
public class CaptacionFragmentTest {

    private MenuActivity menu;
    /**
     * The intent and request code that the form started for result; choose passes this intent back
     * to receiveResult.
     */
    private IntentForResult request;
    private ListaTiposInmueble lista;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        menu = AppTestSupport.openDrawerItem("Vende tu inmueble", "captacion");
    }

    /** Taps the type row and builds the ListaTiposInmueble MenuActivity asked for; returns its rows. */
    private String openTypeList() {
        menu.findViewById(R.id.layout_tipoInmueble).performClick();
        // Takes the intent the tap started, then builds the list activity from that same intent
        // and takes it through setup, as the system would.
        request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MenuActivity.REQUEST_TIPOS_INMUEBLE, request.requestCode);
        lista = Robolectric.buildActivity(ListaTiposInmueble.class, request.intent).setup().get();
        ListView list = lista.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        // Rows are joined with commas so that a whole list can be compared in one assert.
        return String.join(",", rows);
    }

    /** Taps a row (or Back with -1) and hands the list's result back to MenuActivity, as Android does. */
    private void choose(int row) {
        // Back leaves a cancelled result and a row click leaves a chosen one; either way the list
        // must be finishing before its result is delivered to the menu activity's result handling.
        if (row < 0) lista.onBackPressed();
        else shadowOf((ListView) lista.findViewById(R.id.list)).performItemClick(row);
        assertTrue(lista.isFinishing());
        shadowOf(menu).receiveResult(request.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
    }

    @Test
    public void offerWithAPickedTypeReachesTheAgencyAndShowsTheAnswer() {
        assertEquals("Viviendas,Piso,Casa,Ático,Locales y oficinas,Local,Oficina,Otros,Garaje,Terreno", openTypeList());
        // Row 6, counted from 0, is "Oficina": Viviendas 0, Piso 1, Casa 2, Ático 3, Locales y
        // oficinas 4, Local 5, Oficina 6.
        choose(6);
        assertEquals("Oficina", text(menu, R.id.input_tipoInmueble));
        assertEquals("He leído y acepto el Aviso legal", text(menu, R.id.txtAvisoLegal2));
        // Pairs of posted field name and expected value. The first nine values are typed into the
        // inputs; the rest come from the type pick, the spinner and the app's settings.
        String[] sent = {"NombreApellidos", "Luis", "Email", "luis@example.com", "Telefono", "611222333",
                "Poblacion", "Valencia", "Direccion", "Sueca 3", "Estado", "Nuevo", "PrecioAproximado", "900",
                "Descripcion", "80 m2", "Observaciones", "Tardes", "IdTipoInmueble", "5", "IdFamiliaTipoInmueble", "2",
                "TipoInmueble", "Oficina", "IDRegimen", "3", "Regimen", "Alquiler", "MailTo", "captacion@solymar-demo.example"};
        int[] inputs = {R.id.input_name, R.id.input_email, R.id.input_phone, R.id.input_poblacion, R.id.input_direccion,
                R.id.input_estado_inmueble, R.id.input_precio_aproximado, R.id.input_descripcion, R.id.input_observaciones};
        // Input i gets sent[2*i+1]: i=0 writes the name value at index 1, and i=8 writes the
        // observations value at index 17.
        for (int i = 0; i < inputs.length; i++) fill(menu, inputs[i], sent[2 * i + 1]);
        ((Spinner) menu.findViewById(R.id.spinner_regimen)).setSelection(1);
        ((CheckBox) menu.findViewById(R.id.chkAvisoLegal)).setChecked(true);
        menu.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor(() -> dialogMessage(menu, CaptacionFragment.TAG) != null);

        assertEquals("Mensaje enviado con éxito", dialogMessage(menu, CaptacionFragment.TAG));
        Map<String, String> m = AgencyServer.messages("contactoCaptacion").get(0);
        // The field name is the assertion message, so a mismatch names the field.
        for (int i = 0; i < sent.length; i += 2) assertEquals(sent[i], sent[i + 1], m.get(sent[i]));
        // After a successful send, the type field shows its starred hint again.
        assertEquals("Tipo de inmueble*", text(menu, R.id.input_tipoInmueble));
    }

    @Test
    public void eachRequiredFieldIsCheckedInTurnBackFromTheTypeListPicksNoneAndAFailedSendEndsItsProgress() throws Exception {
        assertEquals("Introduzca su nombre", sendAndGetError(menu, R.id.input_layout_name));
        fill(menu, R.id.input_name, "Luis");
        fill(menu, R.id.input_email, "luis@");
        assertEquals("Introduzca un email válido", sendAndGetError(menu, R.id.input_layout_email));
        fill(menu, R.id.input_email, "luis@example.com");
        assertEquals("Introduzca un teléfono", sendAndGetError(menu, R.id.input_layout_phone));
        fill(menu, R.id.input_phone, "611222333");

        // With the language switched to English, the same list comes out translated. Spanish is
        // restored before the remaining messages are checked.
        Configuracion.getInstance().setIdiomaActual("en");
        assertEquals("Homes,Flat,House,Penthouse,Shops and offices,Shop,Office,Other,Garage,Land", openTypeList());
        choose(-1);
        Configuracion.getInstance().setIdiomaActual("es");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lista).getResultCode());
        // Sent with no type picked, so the type error appears in its own view; the phone layout
        // only triggers the send.
        sendAndGetError(menu, R.id.input_layout_phone);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.error_tipo_inmueble).getVisibility());
        assertEquals("Elija un tipo de inmueble", text(menu, R.id.error_tipo_inmueble));
        openTypeList();
        // Picking row 1 ("Piso") hides the type error again.
        choose(1);
        assertEquals(View.GONE, menu.findViewById(R.id.error_tipo_inmueble).getVisibility());

        assertEquals("Introduzca un mensaje", sendAndGetError(menu, R.id.input_layout_poblacion));
        fill(menu, R.id.input_poblacion, "Madrid");
        // The observations field has its own starred message, unlike the town field above.
        assertEquals("Introduzca un mensaje*", sendAndGetError(menu, R.id.input_layout_observaciones));
        fill(menu, R.id.input_observaciones, "Exterior");
        sendAndGetError(menu, R.id.input_layout_observaciones);
        assertEquals("Debe aceptar las condiciones de envío.", dialogMessage(menu, CaptacionFragment.TAG));
        // Every field is valid but the legal box is unchecked, so the dialog shows and nothing
        // reaches the server.
        assertTrue(AgencyServer.messages("contactoCaptacion").isEmpty());

        ((CheckBox) menu.findViewById(R.id.chkAvisoLegal)).setChecked(true);
        sendWithTheServerDown(menu);
    }
}
