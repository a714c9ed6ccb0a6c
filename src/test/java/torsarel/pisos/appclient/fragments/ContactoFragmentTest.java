/*
 * Tests the contact form: a valid send and the reset after it, validation messages shown one field
 * at a time, the legal-box dialog, a send while the server is down, and the legal text dialog. The
 * static helpers here find views on the menu activity, read the message of the dialog shown under
 * a form's tag, and send with the server stopped. CaptacionFragmentTest imports them too, so
 * changing them affects both form tests.
 */
package torsarel.pisos.appclient.fragments;

import static org.junit.Assert.*;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.AgencyServer;
import torsarel.pisos.R;
import torsarel.pisos.appclient.AppTestSupport;
import torsarel.pisos.appclient.activities.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactoFragmentTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        menu = AppTestSupport.openDrawerItem("Contacto", "contacto");
    }

    /** The message of the DialogMessageFragment a form shows (under the form's TAG), or null. */
    static String dialogMessage(MenuActivity menu, String tag) {
        DialogFragment d = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when its dialog does not exist yet,
        // so a waitFor predicate can poll this until the answer shows.
        if (d == null || d.getDialog() == null) return null;
        return ((TextView) d.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    static void fill(MenuActivity menu, int id, String text) {
        ((EditText) menu.findViewById(id)).setText(text);
    }

    /** Taps Send; the error then shown by the field layout, or null. */
    static String sendAndGetError(MenuActivity menu, int layoutId) {
        menu.findViewById(R.id.btn_send).performClick();
        // An always-true predicate, so waitFor returns after its first check; the field's error is
        // read straight after.
        AppTestSupport.waitFor(() -> true);
        CharSequence e = ((TextInputLayout) menu.findViewById(layoutId)).getError();
        return e == null ? null : e.toString();
    }

    /** Sends the form while the server is down: the error toast shows and the progress ends. */
    static void sendWithTheServerDown(MenuActivity menu) {
        AgencyServer.stop();
        menu.findViewById(R.id.btn_send).performClick();
        // The toast is awaited rather than the dialog, because a failed send answers with a toast;
        // the progress bar must end INVISIBLE.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ha ocurrido un error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.pbContacto).getVisibility());
    }

    @Test
    public void validContactReachesTheAgencyShowsTheAnswerAndResetsTheFields() {
        fill(menu, R.id.input_name, "Ana Pérez");
        fill(menu, R.id.input_email, "ana@example.com");
        fill(menu, R.id.input_phone, "600123456");
        fill(menu, R.id.input_message, "Busco piso en Sol");
        ((CheckBox) menu.findViewById(R.id.chkAvisoLegal)).setChecked(true);
        menu.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor(() -> dialogMessage(menu, ContactoFragment.TAG) != null);

        assertEquals("Mensaje enviado con éxito", dialogMessage(menu, ContactoFragment.TAG));
        Map<String, String> m = AgencyServer.messages("contactoAgencia").get(0);
        // Five posted fields joined with "|" so they compare in one assert; MailTo is not typed in
        // the form.
        assertEquals("Ana Pérez|ana@example.com|600123456|Busco piso en Sol|info@solymar-demo.example",
                String.join("|", m.get("NombreApellidos"), m.get("Email"), m.get("Telefono"), m.get("Mensaje"), m.get("MailTo")));
        // After success, name and phone are empty and the message field is back to its default
        // text.
        assertEquals("||Por favor, contacten conmigo.", text(menu, R.id.input_name) + "|" + text(menu, R.id.input_phone)
                + "|" + text(menu, R.id.input_message));
    }

    @Test
    public void wrongFieldsShowTheirErrorsInTurnThenTheUncheckedLegalBoxItsDialog() {
        assertEquals("Introduzca su nombre", sendAndGetError(menu, R.id.input_layout_name));
        fill(menu, R.id.input_name, "Ana");
        fill(menu, R.id.input_email, "ana@");
        assertEquals("Introduzca un email válido", sendAndGetError(menu, R.id.input_layout_email));
        fill(menu, R.id.input_email, "ana@example.com");
        // A message of spaces only fails just as an empty one does.
        fill(menu, R.id.input_message, "  ");
        assertEquals("Introduzca un mensaje", sendAndGetError(menu, R.id.input_layout_message));
        // The email error from the previous send is gone once the email is valid.
        assertNull(((TextInputLayout) menu.findViewById(R.id.input_layout_email)).getError());
        fill(menu, R.id.input_message, "Hola");
        sendAndGetError(menu, R.id.input_layout_message);

        assertEquals("Debe aceptar las condiciones de envío.", dialogMessage(menu, ContactoFragment.TAG));
        assertTrue(AgencyServer.messages("contactoAgencia").isEmpty());
    }

    @Test
    public void aContactTheServerDoesNotTakeEndsItsProgressAndSaysSo() {
        fill(menu, R.id.input_name, "Ana Pérez");
        fill(menu, R.id.input_email, "ana@example.com");
        ((CheckBox) menu.findViewById(R.id.chkAvisoLegal)).setChecked(true);
        sendWithTheServerDown(menu);
    }

    @Test
    public void legalLineNamesTheLegalNoticeAndOpensTheLegalText() {
        assertEquals("He leído y acepto el Aviso legal", text(menu, R.id.txtAvisoLegal2));
        menu.findViewById(R.id.txtAvisoLegal2).performClick();
        AppTestSupport.waitFor(() -> true);
        // The legal text is shown in a dialog fragment under the tag "legaldialog".
        LegalFragment legal = (LegalFragment) menu.getSupportFragmentManager().findFragmentByTag("legaldialog");
        assertTrue(legal.getDialog().isShowing());
        String text = ((TextView) legal.getDialog().findViewById(R.id.txtTexto)).getText().toString();
        // The full text is the assertion message, so a failure shows what was shown.
        assertTrue(text, text.startsWith("Aviso legal\nLos datos enviados"));
    }
}
