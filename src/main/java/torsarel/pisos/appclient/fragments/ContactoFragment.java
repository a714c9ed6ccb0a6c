/*
 * Contact form screen that collects name, email, phone and message, checks them locally and sends
 * them as a GET request through the shared Volley queue. onCreate reads the optional ad id, and
 * onCreateView fills hints and labels from Translation and wires the listeners. The send button
 * runs submitForm, which validates the fields, shows the progress bar and queues the request.
 * sendFormResponseCallback then hides the bar and either shows a result dialog, after resetting
 * the fields, or a toast. The ad id decides both the target URL and whether closing the result
 * dialog leaves the screen.
 */
package torsarel.pisos.appclient.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.API;
import torsarel.pisos.appclient.utils.Url;

import java.util.LinkedHashMap;

/**
 * Contact form. When created with an ad id, the message is sent as an enquiry about that ad.
 */
public class ContactoFragment extends Fragment {

    /**
     * Bundle key for the ad id. When it is absent, mAdId stays null and the form works as a
     * general contact form.
     */
    private static final String ARG_ANUNCIO_ID = "anuncioID";
    private EditText inputName, inputEmail, inputPhone, inputMessage;
    private TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutPhone, inputLayoutMessage;
    private Button btnSend;
    private CheckBox chkAvisoLegal;
    public static final String TAG = "ContactoFragment";
    private String mAdId = null;
    private Tracker mTracker;
    private final String mScreenNameAnalytics = "Contacto General";
    /**
     * Set in onCreateView and then used by the validators, emptyFields and the response callback
     * to fetch translated texts by key.
     */
    private Translation t;

    public ContactoFragment() {
    }

    /**
     * Wraps the id in the arguments Bundle so that onCreate can read it back.
     */
    public static ContactoFragment newInstance(String id) {
        ContactoFragment fragment = new ContactoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ANUNCIO_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the hosting activity's application to be a PisosAnalyticsApplication, and
        // the activity must already be attached at this point.
        mTracker = ((PisosAnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        if (getArguments() != null) {
            mAdId = getArguments().getString(ARG_ANUNCIO_ID);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacto, container, false);
        // Everything below shares one try block, so if Translation.getInstance or any lookup
        // throws, the remaining labels and listeners are skipped and the view is returned only
        // partly set up.
        try {
            t = Translation.getInstance();
            inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
            inputLayoutEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
            inputLayoutPhone = (TextInputLayout) view.findViewById(R.id.input_layout_phone);
            inputLayoutMessage = (TextInputLayout) view.findViewById(R.id.input_layout_message);
            chkAvisoLegal = (CheckBox) view.findViewById(R.id.chkAvisoLegal);
            inputLayoutName.setHint(t.get("componente_contacto_web_label_nombre"));
            inputLayoutEmail.setHint(t.get("componente_contacto_web_label_email"));
            inputLayoutPhone.setHint(t.get("componente_contacto_web_label_telefono"));
            inputLayoutMessage.setHint(t.get("componente_contacto_web_label_mensaje"));

            inputName = (EditText) view.findViewById(R.id.input_name);
            inputEmail = (EditText) view.findViewById(R.id.input_email);
            inputPhone = (EditText) view.findViewById(R.id.input_phone);
            inputMessage = (EditText) view.findViewById(R.id.input_message);
            btnSend = (Button) view.findViewById(R.id.btn_send);
            // The message box starts prefilled with a default text, so validateMessage passes
            // unless the user clears it.
            inputMessage.setText(t.get("contacten_conmigo"));
            btnSend.setText(t.get("componente_contacto_web_enviar"));

            // There are watchers for name, email and phone only. MyTextWatcher has no case for the
            // phone id, so phone edits run no check, and the message is checked only on submit.
            inputName.addTextChangedListener(new MyTextWatcher(inputName));
            inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
            inputPhone.addTextChangedListener(new MyTextWatcher(inputPhone));

            // Default label is notice text, a space, then the legal-notice word. If a copy
            // template exists, its %avisolegal% placeholder is replaced instead. For example, a
            // template "Read the %avisolegal%" with the word "terms" gives "Read the terms".
            String txtAvisoLegal = t.get("componente_contacto_web_texto_aviso") + " " + t.get("componente_contacto_web_aviso_legal");
            String legalText = t.get("component_aviso_legal_web_text_copy");
            if (legalText != null && !legalText.isEmpty()) {
                txtAvisoLegal = legalText.replace("%avisolegal%", t.get("componente_contacto_web_aviso_legal"));
            }

            TextView tLegal = (TextView) view.findViewById(R.id.txtAvisoLegal2);
            tLegal.setText(txtAvisoLegal);
            tLegal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLegalText();
                }
            });


            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitForm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }



        return view;

    }

    /**
     * Checks run in the order name, email, message, checkbox and stop at the first failure, so
     * only one field gets its error and focus at a time. The phone field is not checked here.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }

        if (!validateEmail()) {
            return;
        }

        if (!validateMessage()) {
            return;
        }

        if (!validateCheck()) {
            return;
        }
        // The bar is looked up in the activity, not in this fragment's view. It stays visible
        // until one of the callback methods hides it.
        ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.pbContacto);
        loader.setVisibility(View.VISIBLE);
        sendContactForm(new sendFormResponseCallback(), TAG);
    }

    /**
     * One callback object serves as both the Volley success listener and the error listener. The
     * tag lets requests queued under TAG be found in the shared queue.
     */
    private void sendContactForm(ResponseCallbackInterface listener, String tag) {
        StringRequest srContact = null;
        try {
            // LinkedHashMap keeps insertion order, so the Url helpers receive the parameters in
            // the order they are put.
            LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

            String name = inputName.getText().toString();
            String email = inputEmail.getText().toString();
            String mailTo = Configuracion.getInstance().getContactoWeb();

            String phone = inputPhone.getText().toString();
            String message = inputMessage.getText().toString();

            data.put("NombreApellidos", name);
            data.put("Email", email);
            data.put("MailTo", mailTo);
            data.put("Telefono", phone);
            data.put("Mensaje", message);

            // With no ad id the fields go to the general contact URL. With an ad id, three more
            // keys are added and the ad-detail form URL is used instead.
            if (mAdId == null) {
                srContact = new StringRequest(Request.Method.GET, Url.getURLSendContactForm(data), listener, listener);
            } else {
                data.put("IDAnuncio", mAdId);
                data.put("origenDelUsuario", "Referer");
                data.put("nombreDispositivoElectronicoUsado", "AppAndroid");
                srContact = new StringRequest(Request.Method.GET, Url.getURLDetalleAnuncioForm(data), listener, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(getActivity()).addToRequestQueue(srContact, tag);
    }

    private boolean validateName() {
        // Trimming means a name of only spaces counts as empty.
        if (inputName.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError(t.get("componente_contacto_web_error_nombre"));
            requestFocus(inputName);
            return false;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(t.get("componente_contacto_web_error_email"));
            requestFocus(inputEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePhone() {
        if (inputPhone.getText().toString().trim().isEmpty()) {
            inputLayoutPhone.setError("");
            requestFocus(inputPhone);
            return false;
        } else {
            inputLayoutPhone.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateMessage() {
        if (inputMessage.getText().toString().trim().isEmpty()) {
            inputLayoutMessage.setError(t.get("componente_contacto_web_error_mensaje"));
            requestFocus(inputMessage);
            return false;
        } else {
            inputLayoutMessage.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateCheck() {
        // An unchecked box opens a dialog with goBack false, so dismissing it leaves the user on
        // the form.
        if (!chkAvisoLegal.isChecked()) {
            String title_dialog = getActivity().getTitle().toString();
            String msg = t.get("aceptar_condiciones_de_envio");
            DialogFragment messageFragment = DialogMessageFragment.newInstance(title_dialog, msg, false);
            messageFragment.show(getFragmentManager(), TAG);
            return false;
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Clearing the fields fires the name and email watchers, so their checks run on the now-empty
     * text. The message is reset to the default text, not cleared.
     */
    public void emptyFields() {
        inputName.setText(null);
        inputEmail.setText(null);
        inputPhone.setText(null);
        inputMessage.setText(t.get("contacten_conmigo"));
        requestFocus(inputName);
    }


    /**
     * One class serves several fields. The view it was built with, looked up by id, picks which
     * validator runs after each edit.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_name:
                    validateName();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_message:
                    validateMessage();
                    break;
            }
        }
    }


    private class sendFormResponseCallback extends ResponseCallbackInterface {

        @Override
        public void onResponse(Object response) {
            Log.d(TAG, "RESPONSE CONTACT FORM RECEIVED");
            // The user has left the form, so there is no screen to show the answer on.
            if (getActivity() == null) {
                return;
            }
            ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.pbContacto);
            loader.setVisibility(View.INVISIBLE);

            // A body of exactly "ok" is replaced by the translated success text. Any other body is
            // shown to the user as received.
            String strResponse = (String) response;
            Log.d(TAG, strResponse.toString());
            if (strResponse.equals("ok")) {
                strResponse = t.get("mensaje_enviado_con_exito");
            }

            emptyFields();
            // True only for ad enquiries. The dialog then calls onBackPressed when its button is
            // pressed, which leaves this form.
            Boolean goBack = !(mAdId == null);
            String title_dialog = getActivity().getTitle().toString();
            DialogFragment messageFragment = DialogMessageFragment.newInstance(title_dialog, strResponse, goBack);
            messageFragment.show(getFragmentManager(), TAG);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "ERROR RESPONSE CONTACT FORM RECEIVED");
            Log.e(TAG, String.valueOf(error.getMessage()));
            if (getActivity() == null) {
                return;
            }
            ((ProgressBar) getActivity().findViewById(R.id.pbContacto)).setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), t.get("ocurrio_error"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets the screen name on this fragment's own tracker and sends a screen-view hit for it.
     */
    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // The screen view is reported through the application's static helper on every resume, so
        // each return to this screen counts again.
        PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);
        super.onResume();
    }

    /**
     * Any dialog already shown under "legaldialog" is removed in the same transaction, so at most
     * one stays open. The back-stack entry lets Back dismiss it, and show commits the transaction.
     */
    private void showLegalText() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("legaldialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = new LegalFragment();
        newFragment.show(ft, "legaldialog");


    }

}
