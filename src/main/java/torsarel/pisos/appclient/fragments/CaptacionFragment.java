/*
 * Shows a form for contact and property details, checks the required fields, and sends them to a
 * server as a GET request through the shared Volley queue. onCreateView builds the form:
 * translated labels, tinted section icons, the two-entry spinner and the click handlers. Pressing
 * send runs submitForm, which calls the validators in order and stops at the first failure. If all
 * pass, it shows the activity's progress bar and calls sendContactForm. The nested callback hides
 * the bar and reports the outcome in a dialog or a toast. The activity returns the chosen property
 * type through setTipoInmueble.
 */
package torsarel.pisos.appclient.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.activities.ListaTiposInmueble;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.adapters.MySpinnerAdapter;
import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.API;
import torsarel.pisos.appclient.utils.Url;

import java.util.LinkedHashMap;

public class CaptacionFragment extends Fragment {

	/**
	 * Used as the log tag, as the Volley request tag in sendContactForm, and as the tag of every
	 * message dialog this fragment shows.
	 */
	public static final String TAG = "CaptacionFragment";

	/**
	 * Reported to analytics each time the fragment resumes.
	 */
	private final String mScreenNameAnalytics = "Captación";

	private Tracker mTracker;
	/**
	 * Assigned only in onCreateView. Validators, emptyFields and the response callback all call
	 * t.get, so they depend on the view having been created.
	 */
	private Translation t;

	private EditText inputName, inputEmail, inputPhone, inputPoblacion, inputDireccion, inputEstadoInmueble, inputPrecioAproximado,
			inputDescripcion, inputObservaciones;
	private TextView inputTipoInmueble;
	private TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutPhone, inputLayoutPoblacion, inputLayoutDireccion,
			inputLayoutEstadoInmueble, inputLayoutPrecioAproximado, inputLayoutDescripcion, inputLayoutObservaciones;
	private TextView tvErrorTipoInmueble;
	private RelativeLayout layoutTipoInmueble;
	private Button btnSend;
	private CheckBox chkAvisoLegal;
	private Spinner spinRegimen;

	/**
	 * Together with idTipoInmueble below, filled only by setTipoInmueble and reset to empty by
	 * emptyFields. An empty idTipoInmueble means no type has been chosen.
	 */
	private String idFamiliaTipoInmueble = "";
	private String idTipoInmueble = "";
	/**
	 * Overwritten in sendContactForm with the key of the spinner's selected item, so this initial
	 * value is replaced before any send.
	 */
	private String idRegimen = "4";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting activity's application to be a PisosAnalyticsApplication,
		// otherwise a ClassCastException is thrown here.
		mTracker = ((PisosAnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_captacion, container, false);

		// Any exception during setup is only printed, and the view is still returned. Fields not
		// yet assigned at that point stay null, and later handlers that use them would fail.
		try {

			t = Translation.getInstance();

			// Spinner de Regimen

			LinkedHashMap<String, String> regimenes = new LinkedHashMap<String, String>();
			regimenes.put("4", Translation.get("venta"));
			regimenes.put("3", Translation.get("alquiler"));
			MySpinnerAdapter spinnerRegimenAdapter = new MySpinnerAdapter(regimenes);

			final TextView textDatosContacto = (TextView) view.findViewById(R.id.textDatosContacto);
			final TextView textDatosInmueble = (TextView) view.findViewById(R.id.textDatosInmueble);

			textDatosContacto.setText(Translation.get("datos_contacto"));
			textDatosInmueble.setText(Translation.get("datos_inmueble"));

			Drawable iconCaptacion = getContext().getResources().getDrawable(R.drawable.ic_captacion);

			// Without mutate(), the colour filter would change the shared drawable state, and
			// other places that load the same icon would also be tinted.
			iconCaptacion.mutate();
			int titulo = getResources().getColor(R.color.titulo_color);
			// SRC_IN keeps only the icon's shape and fills it with the title colour, so the icon
			// matches the heading text coloured below.
			iconCaptacion.setColorFilter(titulo, PorterDuff.Mode.SRC_IN);

			textDatosContacto.setCompoundDrawablesWithIntrinsicBounds(iconCaptacion, null, null, null);
			textDatosContacto.setTextColor(titulo);

			Drawable iconEdificios = getContext().getResources().getDrawable(R.drawable.ic_edificios);
			iconEdificios.mutate();
			iconEdificios.setColorFilter(titulo, PorterDuff.Mode.SRC_IN);

			textDatosInmueble.setCompoundDrawablesWithIntrinsicBounds(iconEdificios, null, null, null);
			textDatosInmueble.setTextColor(titulo);

			inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
			inputLayoutEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
			inputLayoutPhone = (TextInputLayout) view.findViewById(R.id.input_layout_phone);
			inputLayoutPoblacion = (TextInputLayout) view.findViewById(R.id.input_layout_poblacion);
			inputLayoutDireccion = (TextInputLayout) view.findViewById(R.id.input_layout_direccion);
			inputLayoutEstadoInmueble = (TextInputLayout) view.findViewById(R.id.input_layout_estado_inmueble);
			inputLayoutPrecioAproximado = (TextInputLayout) view.findViewById(R.id.input_layout_precio_aproximado);
			inputLayoutDescripcion = (TextInputLayout) view.findViewById(R.id.input_layout_descripcion);
			inputLayoutObservaciones = (TextInputLayout) view.findViewById(R.id.input_layout_observaciones);
			layoutTipoInmueble = (RelativeLayout) view.findViewById(R.id.layout_tipoInmueble);
			spinRegimen = (Spinner) view.findViewById(R.id.spinner_regimen);
			chkAvisoLegal = (CheckBox) view.findViewById(R.id.chkAvisoLegal);

			// The asterisk marks required fields. It matches the validators: name, email, phone,
			// town and observations (this one below), plus the property type further down.
			inputLayoutName.setHint(Translation.get("componente_contacto_web_label_nombre") + "*");
			inputLayoutEmail.setHint(Translation.get("componente_contacto_web_label_email") + "*");
			inputLayoutPhone.setHint(Translation.get("componente_contacto_web_label_telefono") + "*");
			inputLayoutPoblacion.setHint(Translation.get("poblacion") + "*");
			inputLayoutDireccion.setHint(Translation.get("componente_datos_contacto_direccion"));
			inputLayoutEstadoInmueble.setHint(Translation.get("estado_inmueble"));
			inputLayoutPrecioAproximado.setHint(Translation.get("precio_aproximado"));
			inputLayoutDescripcion.setHint(Translation.get("descripcion"));
			inputLayoutObservaciones.setHint(Translation.get("observaciones") + "*");

			inputName = (EditText) view.findViewById(R.id.input_name);
			inputEmail = (EditText) view.findViewById(R.id.input_email);
			inputPhone = (EditText) view.findViewById(R.id.input_phone);
			inputTipoInmueble = (TextView) view.findViewById(R.id.input_tipoInmueble);
			tvErrorTipoInmueble = (TextView) view.findViewById(R.id.error_tipo_inmueble);
			inputPoblacion = (EditText) view.findViewById(R.id.input_poblacion);
			inputDireccion = (EditText) view.findViewById(R.id.input_direccion);
			inputEstadoInmueble = (EditText) view.findViewById(R.id.input_estado_inmueble);
			inputPrecioAproximado = (EditText) view.findViewById(R.id.input_precio_aproximado);
			inputDescripcion = (EditText) view.findViewById(R.id.input_descripcion);
			inputObservaciones = (EditText) view.findViewById(R.id.input_observaciones);
			btnSend = (Button) view.findViewById(R.id.btn_send);

			tvErrorTipoInmueble.setText(Translation.get("componente_contacto_captacion_error_tipo_inmueble"));
			
			// The placeholder is set only while the label is empty, so a type label already in the
			// view is not overwritten.
			if (inputTipoInmueble.getText().toString().equals("")) {
				inputTipoInmueble.setText(Translation.get("tipo de inmueble") + "*");
			}

			btnSend.setText(Translation.get("componente_contacto_web_enviar"));

			// Name and email are checked again on every edit through MyTextWatcher, so their error
			// clears as soon as the input becomes valid.
			inputName.addTextChangedListener(new MyTextWatcher(inputName));
			inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
			inputPhone.addTextChangedListener(new MyTextWatcher(inputPhone));

			// legal text
			String textoAviso = t.get("componente_contacto_web_texto_aviso") + " "
					+ t.get("componente_contacto_web_aviso_legal");
			String avisoLegalCopy = t.get("component_aviso_legal_web_text_copy");
			// If the copy text exists and is non-empty, its %avisolegal% placeholder is replaced
			// by the legal-notice label. For example, "Acepto el %avisolegal%" becomes "Acepto el
			// " plus that label. Otherwise the plain two-part text built above is used.
			String avisoLegal = (avisoLegalCopy != null && !avisoLegalCopy.isEmpty()) ? avisoLegalCopy.replace("%avisolegal%",
					t.get("componente_contacto_web_aviso_legal")) : textoAviso;

			TextView txtAvisoLegal = (TextView) view.findViewById(R.id.txtAvisoLegal2);
			txtAvisoLegal.setText(avisoLegal);
			txtAvisoLegal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLegalText();
				}
			});

			spinRegimen.setAdapter(spinnerRegimenAdapter);

			layoutTipoInmueble.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CaptacionFragment.this.getActivity(), ListaTiposInmueble.class);
					// The activity, not the fragment, starts ListaTiposInmueble with
					// REQUEST_TIPOS_INMUEBLE, so the result arrives at the activity. setTipoInmueble
					// is this fragment's entry point for the chosen type.
					CaptacionFragment.this.getActivity().startActivityForResult(intent, MenuActivity.REQUEST_TIPOS_INMUEBLE);
				}

			});

			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitForm();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	// validating form
	private void submitForm() {
		if (!validateName()) {
			return;
		}

		if (!validateEmail()) {
			return;
		}
		if (!validatePhone()) {
			return;
		}
		if (!validateTipoInmueble()) {
			return;
		}
		if (!validateTown()) {
			return;
		}
		if (!validateMessage()) {
			return;
		}

		if (!validateCheck()) {
			return;
		}

		// Mostrar el progreso
		ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.pbContacto);
		pb.setVisibility(View.VISIBLE);

		// A new callback instance is made for each send. It is both the success and the error
		// listener of the request.
		sendContactForm(new sendFormResponseCallback(), TAG);
	}

	/**
	 * Collects every field into an ordered map, which Url.getURLCaptacionForm turns into the
	 * request URL, since a GET request carries all values in the URL.
	 */
	private void sendContactForm(ResponseCallbackInterface callback, String tag) {

		StringRequest stringRequest = null;
		try {
			// This depends on the spinner adapter returning LinkedHashMap items, because the first
			// key of the selected map is read as the regime id.
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, String> regimenSeleccionado = (LinkedHashMap<String, String>) spinRegimen.getSelectedItem();

			idRegimen = regimenSeleccionado.keySet().iterator().next();

			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("NombreApellidos", inputName.getText().toString());
			params.put("Email", inputEmail.getText().toString());
			// The recipient comes from the shared configuration, not from the form.
			params.put("MailTo", Configuracion.getInstance().getContactoCaptacion());
			params.put("Telefono", inputPhone.getText().toString());
			params.put("IdFamiliaTipoInmueble", idFamiliaTipoInmueble);
			// The visible label is sent as well as the ids. If no type was chosen, it would be the
			// placeholder, but validateTipoInmueble stops the send before that.
			params.put("TipoInmueble", inputTipoInmueble.getText().toString());
			params.put("IdTipoInmueble", idTipoInmueble);
			// Sends the display label stored under the selected key, next to the key itself in
			// IDRegimen.
			params.put("Regimen", regimenSeleccionado.get(idRegimen));
			params.put("IDRegimen", idRegimen);
			params.put("Poblacion", inputPoblacion.getText().toString());
			params.put("Direccion", inputDireccion.getText().toString());
			params.put("Estado", inputEstadoInmueble.getText().toString());
			params.put("PrecioAproximado", inputPrecioAproximado.getText().toString());
			params.put("Descripcion", inputDescripcion.getText().toString());
			params.put("Observaciones", inputObservaciones.getText().toString());

			String url = Url.getURLCaptacionForm(params);

			stringRequest = new StringRequest(Request.Method.GET, url, callback, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tagging the request with TAG lets it be addressed by tag in the queue.
		API.getInstance(getActivity()).addToRequestQueue(stringRequest, tag);
	}

	private boolean validateName() {
		// trim() makes a field of spaces alone count as empty.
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
			inputLayoutPhone.setError(t.get("componente_contacto_captacion_error_telefono"));
			requestFocus(inputPhone);
			return false;
		} else {
			inputLayoutPhone.setErrorEnabled(false);
		}

		return true;
	}

	private boolean validateTipoInmueble() {
		// The id is checked, not the displayed text, because the text holds a placeholder label
		// when nothing has been chosen.
		if (idTipoInmueble.equals("")) {
			tvErrorTipoInmueble.setVisibility(View.VISIBLE);
			requestFocus(inputTipoInmueble);
			return false;
		}
		tvErrorTipoInmueble.setVisibility(View.GONE);
		return true;
	}

	private boolean validateMessage() {
		if (inputObservaciones.getText().toString().trim().isEmpty()) {
			inputLayoutObservaciones.setError(t.get("componente_contacto_web_error_mensaje") + "*");
			requestFocus(inputObservaciones);
			return false;
		} else {
			inputLayoutObservaciones.setErrorEnabled(false);
		}

		return true;
	}

	/**
	 * An unchecked box is reported in a dialog titled with the activity's title, not as a field
	 * error.
	 */
	private boolean validateCheck() {
		if (!chkAvisoLegal.isChecked()) {
			String titulo = getActivity().getTitle().toString();
			String mensaje = t.get("aceptar_condiciones_de_envio");
			final DialogMessageFragment messageFragment = DialogMessageFragment.newInstance(titulo, mensaje, false);
			messageFragment.show(getFragmentManager(), TAG);
			return false;
		}
		return true;
	}

	private boolean validateTown() {
		if (inputPoblacion.getText().toString().trim().isEmpty()) {
			inputLayoutPoblacion.setError(t.get("componente_contacto_web_error_mensaje"));
			requestFocus(inputPoblacion);
			return false;
		} else {
			inputLayoutPoblacion.setErrorEnabled(false);
		}

		return true;
	}

	private static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The soft keyboard is forced visible only when the view actually took focus. If requestFocus
	 * returns false, the input mode is left unchanged.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Also clears both type ids, so validateTipoInmueble fails again until a new type is chosen.
	 * It then restores the placeholder label and unchecks the legal box.
	 */
	public void emptyFields() {
		inputName.setText(null);
		inputEmail.setText(null);
		inputPhone.setText(null);
		idTipoInmueble = "";
		idFamiliaTipoInmueble = "";
		inputTipoInmueble.setText(t.get("tipo de inmueble") + "*");
		inputPoblacion.setText(null);
		inputDireccion.setText(null);
		inputEstadoInmueble.setText(null);
		inputPrecioAproximado.setText(null);
		inputDescripcion.setText(null);
		inputObservaciones.setText(null);
		chkAvisoLegal.setChecked(false);
		requestFocus(inputName);
	}

	/**
	 * Each instance keeps the field it was attached to, and afterTextChanged picks a validator by
	 * that field's id.
	 */
	private class MyTextWatcher implements TextWatcher {
		private View view;

		private MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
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

	private void sendScreenName() {
		Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
		mTracker.setScreenName(mScreenNameAnalytics);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		// Uses the application's static helper to report the screen, not this fragment's tracker.
		PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);
		super.onResume();
	}

	/**
	 * Handles both outcomes of the request built in sendContactForm. Each path hides the progress
	 * bar shown by submitForm.
	 */
	private class sendFormResponseCallback extends ResponseCallbackInterface {

		@Override
		public void onResponse(Object response) {
			Log.d(TAG, "RESPONSE CAPTACION FORM RECEIVED");
			// The user has left the form, so there is no screen to show the answer on.
			if (getActivity() == null) {
				return;
			}

			ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.pbContacto);
			pb.setVisibility(View.INVISIBLE);

			// The cast holds because a StringRequest delivers its body as a String.
			String message = (String) response;

			Log.d(TAG, message);

			// Only the exact reply "ok" is replaced by the translated success text. Any other
			// server text is shown as it arrives.
			if (message.equals("ok")) {
				message = t.get("mensaje_enviado_con_exito");
			}

			// The form is cleared after any successful HTTP response, whatever text the server
			// returned.
			emptyFields();

			String titulo = getActivity().getTitle().toString();
			final DialogMessageFragment messageFragment = DialogMessageFragment.newInstance(titulo, message, false);
			messageFragment.show(getFragmentManager(), TAG);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "ERROR RESPONSE CONTACT FORM RECEIVED");
			// Volley errors such as timeouts carry no message
			Log.e(TAG, String.valueOf(error.getMessage()));
			// As in onResponse, if the fragment is no longer attached to an activity, there is
			// nothing to update.
			if (getActivity() == null) {
				return;
			}
			((ProgressBar) getActivity().findViewById(R.id.pbContacto)).setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), t.get("ocurrio_error"), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Called from outside the fragment with the chosen type. It stores the id and family for
	 * sendContactForm, shows the label, and hides any type error. It needs onCreateView to have
	 * run, since the views are assigned there.
	 */
	public void setTipoInmueble(String id, String tipoInm, String idFamilia) {
		idTipoInmueble = id;
		inputTipoInmueble.setText(tipoInm);
		idFamiliaTipoInmueble = idFamilia;
		tvErrorTipoInmueble.setVisibility(View.GONE);
	}

	/**
	 * Removes any legal dialog shown before, by its tag, before showing the new one. The back
	 * stack entry lets Back dismiss the legal dialog. show() commits the transaction.
	 */
	private void showLegalText() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("legaldialog");
		if (prev != null) {
			transaction.remove(prev);
		}

		transaction.addToBackStack(null);
		LegalFragment newFragment = new LegalFragment();
		newFragment.show(transaction, "legaldialog");
	}
}
