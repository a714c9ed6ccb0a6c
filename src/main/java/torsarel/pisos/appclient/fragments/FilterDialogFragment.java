/*
 * Builds and runs a property-search filter dialog covering sort order, operation, property type
 * and maximum price, plus either a four-level location cascade (provincia, poblacion, situacion,
 * barrio) or a near-me radius. onCreateDialog finds the views, fills every spinner with a single
 * placeholder entry, restores the sort order and starts the cascade by requesting operaciones
 * through Loads. Each response callback replaces its spinner's adapter and restores the earlier
 * choice held in mDialogSelectedOptions. While mAllFiltersLoadedFirstTime is false, the callback
 * then requests the next level, using the mItem*Selected keys stored so far. Once that flag is
 * set, the spinner listeners re-request the levels below a changed selection instead. The positive
 * button passes getSelectedOptions(), a map holding both the spinner keys for the next restore and
 * the request parameters, to MenuActivity.doFilterClick, and the host must implement
 * onFilterDialogInteractionListener to hear near-me switch changes.
 */
package torsarel.pisos.appclient.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import torsarel.pisos.R;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.adapters.MySpinnerAdapter;
import torsarel.pisos.appclient.adapters.MySpinnerSpannableAdapter;
import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.Loads;
import torsarel.pisos.appclient.utils.Utils;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one key-to-label map and one adapter per spinner. The spinners show the labels, and every
 * filter value read back from them is the map key at the selected position, obtained through
 * getKeyByPosition.
 */
public class FilterDialogFragment extends AppCompatDialogFragment {
    /**
     * Bundle key whose value is the previous selections serialized as a JSON object string,
     * written by newInstance and parsed back in onCreate.
     */
    public static final String ARG_DIALOG_SELECTED_OPTIONS = "dialogSelectedOptions";
    /**
     * Operation keys that, together with DEFAULT_KEY_OPERACION, keep the price spinner on the
     * mPreciosVenta list. Any other operation key switches it to mPreciosAlquiler in the types
     * callback.
     */
    public static final String TIPO_OPERACION_EN_VENTA = "4";
    public static final String TIPO_OPERACION_EN_TRASPASO = "5";
    /**
     * Key of the placeholder first entry of the operation spinner. When it is selected,
     * getSelectedOptions adds no IdTipoOperacion.
     */
    public static final String DEFAULT_KEY_OPERACION = "All";
    public static final String DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA = "All";
    /**
     * Price key that means no limit: getSelectedOptions adds PrecioMax only when the selected
     * price key differs from this one.
     */
    public static final String DEFAULT_KEY_PRECIOS = "-1";
    /**
     * Each location default key marks the "all" entry of its level. getZonaIdFilter skips a level
     * whose selected key equals its default, and the load methods send it in place of the key of a
     * level that is disabled in Configuracion.
     */
    public static final String DEFAULT_KEY_SITUACIONES = "All";
    public static final String DEFAULT_KEY_POBLACIONES = "All";
    public static final String DEFAULT_KEY_PROVINCIAS = "All";
    public static final String DEFAULT_KEY_BARRIOS = "All";

    /**
     * Sort options from Utils.getOrdenFiltro. getSelectedOptions maps key "0" to precio asc, "1"
     * to precio desc, "2" to superficie asc and any other key to superficie desc.
     */
    private LinkedHashMap<String, SpannableString> mOrden;
    /**
     * Replaced by each types response. In family mode its keys are the sequential indices built by
     * getArbolFamiliasTipologias, otherwise they are the type ids from the server.
     */
    private LinkedHashMap<String, String> mTiposInmueble;
    private LinkedHashMap<String, String> mOperaciones;
    private LinkedHashMap<String, String> mProvincias;
    private LinkedHashMap<String, String> mPoblaciones;
    /**
     * Both price lists are read in onCreate. The venta list is read again when the spinners are
     * first filled, and the types callback picks one of the two lists after every operation
     * change.
     */
    private LinkedHashMap<String, String> mPreciosVenta;
    private LinkedHashMap<String, String> mPreciosAlquiler;
    private LinkedHashMap<String, String> mSituacion;
    private LinkedHashMap<String, String> mBarrio;
    /**
     * Enabled only while the near-me switch is checked; its label text, not its progress value, is
     * what getSelectedOptions sends as Radio.
     */
    private SeekBar mSeekBarCercaMi;
    /**
     * Shows the radius as "<n> KM" or "<n> Km". getSelectedOptions lowercases it and strips "km",
     * so both spellings yield the bare number.
     */
    private TextView mTxtSeekBarValue;
    private MySpinnerSpannableAdapter mAdapterOrden;
    private MySpinnerAdapter mAdapterTiposInmuebles;
    private MySpinnerAdapter mAdapterOperaciones;
    private MySpinnerAdapter mAdapterProvincias;
    private MySpinnerAdapter mAdapterPoblaciones;
    private MySpinnerAdapter mAdapterPrecios;
    private MySpinnerAdapter mAdapterSituaciones;
    private MySpinnerAdapter mAdapterBarrios;
    private Spinner mSpinnerOrden;
    private Spinner mSpinnerOperaciones;
    private Spinner mSpinnerTipoDeInmueble;
    private Spinner mSpinnerProvincia;
    private Spinner mSpinnerPoblacion;
    private Spinner mSpinnerPrecio;
    private Spinner mSpinnerSituacion;
    private Spinner mSpinnerBarrio;
    private Switch mSwitchCercaDeMi;
    /**
     * Serves two roles. While loading, it holds the previous selections, and each callback removes
     * a key once restored, so a later reload of that level falls back to its default. When the
     * filter is confirmed, getSelectedOptions replaces the whole map with the new result.
     */
    private LinkedHashMap<String, String> mDialogSelectedOptions;
    /**
     * Static, so all instances share it. Both newInstance and onCreate assign it, because a
     * recreated fragment reaches onCreate without newInstance.
     */
    private static Type mLinkedHashMapType;
    /**
     * Stays false while the first cascade runs. Each response callback then requests the next
     * level itself. It turns true only when the callback for the level named by
     * getLastSpinnerFilter() arrives, or the types callback when no level is named. From then on,
     * the spinner listeners trigger the reloads instead. It is reset only in onCreate, so the
     * cascade runs once per fragment instance.
     */
    private boolean mAllFiltersLoadedFirstTime;
    /**
     * Set in onAttach and cleared in onDetach; the switch listener checks it for null before
     * notifying the host.
     */
    private onFilterDialogInteractionListener mListener;
    /**
     * If Translation.getInstance throws in onCreate, this stays null.
     */
    private Translation mTranslation;
    /**
     * True only when Configuracion reports filtro familia "1". It switches the types list to the
     * family tree and every location load to its *Arbol variant. If Configuracion throws in
     * onCreate, it stays false.
     */
    private boolean mEsFiltroFamilia;
    /**
     * These keys are the request parameters for the dependent levels. Each is null until its
     * level's callback or listener first sets it, and barrio has no such field because no level
     * below it is loaded.
     */
    private String mItemOperacionesSelected;
    private String mItemTiposInmueblesSelected;
    private String mItemProvinciasSelected;
    private String mItemPoblacionesSelected;
    private String mItemSituacionesSelected;

    // La primera key contiene el indice y la segunda luego 'id' y 'tipo'
    private LinkedHashMap<String, Map<String, String>> mMapIdFamiliasTipologias;
    /**
     * Used both as the log tag and as the last argument of every Loads call.
     */
    public static final String TAG = "FilterDialogFragment";

    /**
     * The host gets true or false each time the near-me switch changes state, including changes
     * made by setStateSwitch and setSwitchChecked.
     */
    public interface onFilterDialogInteractionListener{
        void changeStateLocalizationOnFilter(Boolean state);
    }

    /**
     * A public no-argument constructor is required so the framework can recreate the fragment;
     * arguments travel only through the Bundle set in newInstance.
     */
    public FilterDialogFragment() {

    }

    /**
     * Instances are expected to come from here. The static type token used by onCreate and every
     * callback is set here and again in onCreate, which also runs for an instance the system
     * recreates.
     */
    public static FilterDialogFragment newInstance(LinkedHashMap<String,String> dialogSelectedOptions) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        mLinkedHashMapType  = new TypeToken<LinkedHashMap<String, String>>(){}.getType();

        // Put the facets in bundle if they are passed in as parameter
        if (dialogSelectedOptions != null) {
            Bundle args = new Bundle();
            // Gson writes the map as a JSON object, and onCreate parses it back into a
            // LinkedHashMap with the same type token, so key order survives.
            args.putString(ARG_DIALOG_SELECTED_OPTIONS, new Gson().toJson(dialogSelectedOptions));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same style is passed to the AlertDialog.Builder in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogFragment);
        mLinkedHashMapType = new TypeToken<LinkedHashMap<String, String>>(){}.getType();

        // Get the facets from bundle if available
        if (getArguments() != null) {
            // getArguments() is non-null only when newInstance got a non-null map, so the string
            // read here is the JSON written there.
            Gson gson = new GsonBuilder().create();
            mDialogSelectedOptions = gson.fromJson(getArguments().getString(ARG_DIALOG_SELECTED_OPTIONS), mLinkedHashMapType);
        }

        // Set all filters loaded to default value
        mAllFiltersLoadedFirstTime = false;

        // If either singleton throws, the exception is only printed. The price lists below are
        // still read, so the dialog can open without translations or configuration values.
        try {
            // Set translation object
            mTranslation = Translation.getInstance();
            // Cache necessary configuration variables
            mEsFiltroFamilia = Configuracion.getInstance().getFiltroFamilia().equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPreciosVenta = Utils.getPreciosVenta(getContext());
        mPreciosAlquiler = Utils.getPreciosAlquiler(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root because the AlertDialog supplies the parent once setView is
        // called.
        View view = getActivity().getLayoutInflater().inflate(R.layout.filter_dialog, null);

        // Initialize filter view objects
        initializeFilterViews(view);

        // Set initial contents of filter view objects
        initializeContentSpinners();

        // If their are contents to restore from previous filter selections then they are resotred
        setPreviousOrderSelectedItems();

        // Initialize the spinner click listeners
        setSpinnerListeners();

        setSeekBarConfiguration();

        //FILL OPERACIONES OPERATION
        Loads.loadOperaciones(getActivity(), new OperacionesResponseCallback(), TAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        builder.setView(view);
        builder.setTitle(mTranslation.get("filtrar_inmuebles"));
        // The positive button casts the host to MenuActivity. The map it passes carries both the
        // request parameters and the spinner keys that a later newInstance call can use to restore
        // this dialog.
        builder.setPositiveButton(mTranslation.get("filtrar_inmuebles"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((MenuActivity) getActivity()).doFilterClick(getSelectedOptions());
            }
        });

        // No action is taken here. The AlertDialog dismisses itself on button clicks, and the
        // selections are not saved.
        builder.setNegativeButton(mTranslation.get("cancelar"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    /**
     * Resets each location spinner to its "all" entry. When state is true, the spinner is
     * disabled, so the near-me radius replaces the zone, and when state is false it is enabled
     * again. Any listener fired by the reset updates its stored key and, after the first cascade,
     * reloads the next level with "all".
     */
    private void handleSpinnerUbicacionChanges(Boolean state){
        if (mProvincias != null && mAdapterProvincias!=null) {
            mSpinnerProvincia.setSelection(mAdapterProvincias.getItemIdByKey(DEFAULT_KEY_PROVINCIAS));
            mSpinnerProvincia.setEnabled(!state);
        }
        // The remaining three blocks check the spinner itself instead of the map; the adapter
        // checks guard against a null adapter.
        if (mSpinnerPoblacion != null && mAdapterPoblaciones!=null) {
            mSpinnerPoblacion.setSelection(mAdapterPoblaciones.getItemIdByKey(DEFAULT_KEY_POBLACIONES));
            mSpinnerPoblacion.setEnabled(!state);
        }
        if (mSpinnerSituacion != null && mAdapterSituaciones!=null) {
            mSpinnerSituacion.setSelection(mAdapterSituaciones.getItemIdByKey(DEFAULT_KEY_SITUACIONES));
            mSpinnerSituacion.setEnabled(!state);
        }
        if (mSpinnerBarrio != null && mAdapterBarrios!=null) {
            mSpinnerBarrio.setSelection(mAdapterBarrios.getItemIdByKey(DEFAULT_KEY_BARRIOS));
            mSpinnerBarrio.setEnabled(!state);
        }
    }

    /**
     * Each listener acts only when the position differs from the position of the stored key. For
     * the four dependent levels, position 0 is accepted too, so picking "all" or receiving a new
     * adapter at its first entry still runs the reload. While the first cascade runs, only the
     * stored key is updated, and the response callbacks drive the loading.
     */
    public void setSpinnerListeners(){
        mSpinnerOperaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                if (position != mAdapterOperaciones.getItemIdByKey(mItemOperacionesSelected)) {
                    mItemOperacionesSelected = mAdapterOperaciones.getKeyByPosition(position);
                    if (mAllFiltersLoadedFirstTime) {
                            // Only the types list is re-requested here. Its callback also swaps
                            // the price list, and the location levels follow only if the types
                            // spinner's listener then fires for the new adapter.
                            Loads.loadTiposInmueble(getActivity(), new TiposInmuebleResponseCallback(), mItemOperacionesSelected, TAG);
                    }

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mSpinnerTipoDeInmueble.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                // Example: the stored types key is "All" at position 0 and the new adapter fires
                // position 0; the test is true because of position == 0, so loadNextLocationFilter
                // runs once loading is done.
                if (position != mAdapterTiposInmuebles.getItemIdByKey(mItemTiposInmueblesSelected) || position == 0) {
                    // Selección de todo cambiado
                    mItemTiposInmueblesSelected = mAdapterTiposInmuebles.getKeyByPosition(position);
                    if (mAllFiltersLoadedFirstTime) {
                        // Restarts the location cascade at the first level enabled in
                        // Configuracion, since every location request includes the type.
                        loadNextLocationFilter();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mSpinnerProvincia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                if (position != mAdapterProvincias.getItemIdByKey(mItemProvinciasSelected) || position == 0) {
                    // Selección de todo cambiado
                    mItemProvinciasSelected = mAdapterProvincias.getKeyByPosition(position);
                    if (mAllFiltersLoadedFirstTime) {
                        // A new provincia reloads poblaciones. The poblaciones callback does not
                        // chain further after the first cascade, so the lower levels reload only
                        // through their own listeners.
                        loadPoblaciones();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mSpinnerPoblacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                if (position != mAdapterPoblaciones.getItemIdByKey(mItemPoblacionesSelected) || position == 0) {
                    // Selección de todo cambiado
                    mItemPoblacionesSelected = mAdapterPoblaciones.getKeyByPosition(position);
                    if (mAllFiltersLoadedFirstTime) {
                        loadSituaciones();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mSpinnerSituacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                if (position != mAdapterSituaciones.getItemIdByKey(mItemSituacionesSelected) || position == 0) {
                    // Selección distinta o vuelto a selccionar todo
                    mItemSituacionesSelected = mAdapterSituaciones.getKeyByPosition(position);
                    if (mAllFiltersLoadedFirstTime) {
                        try {
                            // Barrios are the last level and are requested only when enabled. A
                            // Configuracion failure is printed and nothing is loaded.
                            if (Configuracion.getInstance().isfilterBarriosEnabled()) {
                                loadBarrios();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds a new map in two layers. First come the spinner keys from getSpinnerOptionsSelected
     * for the next restore, then the request parameters: CodigoZonaGeo, IdTipoOperacion,
     * CampoOrden, DireccionOrden, the type id, PrecioMax and Radio. An exception is printed and
     * the map built so far is returned. If the exception occurs in the first four reads, the
     * earlier mDialogSelectedOptions is returned unchanged.
     */
    public LinkedHashMap<String, String> getSelectedOptions() {
        try {
            String orden = mAdapterOrden.getKeyByPosition(mSpinnerOrden.getSelectedItemPosition());
            String operaciones = mAdapterOperaciones.getKeyByPosition(mSpinnerOperaciones.getSelectedItemPosition());
            String tipoInmueble = mAdapterTiposInmuebles.getKeyByPosition(mSpinnerTipoDeInmueble.getSelectedItemPosition());
            String precio = mAdapterPrecios.getKeyByPosition(mSpinnerPrecio.getSelectedItemPosition());
            mDialogSelectedOptions = new LinkedHashMap<>();

            // FILTROS SPINNERS
            LinkedHashMap<String,String> spinners = getSpinnerOptionsSelected();
            mDialogSelectedOptions.putAll(spinners);

            // ZONA SELECCIONADA
            // Si el filtro está activo no se añade ninguna zona
            if (!mSwitchCercaDeMi.isChecked()) {
                // Añado la zongId más precisa (está verificado que se incluye si realmente se está ofreciendo
                String zonaId = getZonaIdFilter();
                // Null when every enabled level is on its "all" entry, so the zone parameter is
                // then left out entirely.
                if (zonaId != null) {
                    mDialogSelectedOptions.put("CodigoZonaGeo", zonaId);
                }
            }

            // OPERACIONES
            if (!operaciones.equals(DEFAULT_KEY_OPERACION)) {
                mDialogSelectedOptions.put("IdTipoOperacion", operaciones);
            }

            // ORDEN PRECIO
            if (orden.equals("0") || orden.equals("1")) {
                mDialogSelectedOptions.put("CampoOrden", "precio");
            } else {
                mDialogSelectedOptions.put("CampoOrden", "superficie");
            }

            // DIRRECCION ORDEN
            if (orden.equals("0") || orden.equals("2")) {
                mDialogSelectedOptions.put("DireccionOrden", "asc");
            } else {
                mDialogSelectedOptions.put("DireccionOrden", "desc");
            }

            // TIPO INMUEBLE
            if (!tipoInmueble.equals(DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA)) {
                // Si es filtro familia y está activo
                if (mEsFiltroFamilia) {
                    // obtengo 'id' y tipo seleccionado pudiendo ser Familia tipologia o tipo Inmueble
                    LinkedHashMap<String, String> idsTipoFiltFam = getIdTipoFiltroFam();
                    String tipo = idsTipoFiltFam.get("tipo");
                    String id = idsTipoFiltFam.get("id");
                    if(tipo.equals("0")){
                        mDialogSelectedOptions.put("FamiliaTipoInmueble", id);
                    }else{
                        mDialogSelectedOptions.put("IdTipoInmueble", id);
                    }
                }else{
                    // Without the family tree, the spinner key is itself the type id sent to the
                    // server.
                    mDialogSelectedOptions.put("IdTipoInmueble", tipoInmueble);
                }
            }

            // PRECIO
            if (!precio.equals(DEFAULT_KEY_PRECIOS)) {
                // PrecioMax also serves as the restore key: the types callback reads it from the
                // previous options to reselect the price.
                mDialogSelectedOptions.put("PrecioMax", precio);
            }

            // CERCA DE MI
            if (mSwitchCercaDeMi.isChecked()) {
                // Example: label "12 KM" is lowercased to "12 km", "km" is removed to give "12 "
                // and trim leaves "12".
                String radio = mTxtSeekBarValue.getText().toString().toLowerCase().replace("km","").trim();
                mDialogSelectedOptions.put("Radio", radio);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialogSelectedOptions;
    }

    /**
     * Mirrors MenuActivity's localization state onto the switch and the location spinners. The
     * change listener is already attached, so checking the switch here also enables the seek bar,
     * resets the location spinners and notifies the host. setChecked(false) on an unchecked switch
     * fires nothing. Hosts other than MenuActivity leave everything untouched.
     */
    private void setStateSwitch() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MenuActivity) {
            if (((MenuActivity) activity).isLocalizationActive()) {
                mSwitchCercaDeMi.setChecked(true);
                mSpinnerProvincia.setEnabled(false);
                mSpinnerPoblacion.setEnabled(false);
                mSpinnerSituacion.setEnabled(false);
                mSpinnerBarrio.setEnabled(false);
            } else {
                mSwitchCercaDeMi.setChecked(false);
                mSpinnerProvincia.setEnabled(true);
                mSpinnerPoblacion.setEnabled(true);
                mSpinnerSituacion.setEnabled(true);
                mSpinnerBarrio.setEnabled(true);
            }
        }
    }

    /**
     * Restores the previous radius. Radio exists only if the switch was checked when the last
     * filter was built, and it holds the digits stripped from the label there, so parseInt gets a
     * value such as "12". The key is not removed and stays in the map.
     */
    private void setStateSeekBar() {
        if (mSwitchCercaDeMi.isEnabled()) {
            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("Radio")) {
                String previousRatio = mDialogSelectedOptions.get("Radio");
                mTxtSeekBarValue.setText(String.format("%s Km",previousRatio));
                // Moving the progress also fires the seek bar listener once it is attached, which
                // rewrites the label as "<n> KM".
                mSeekBarCercaMi.setProgress(Integer.parseInt(previousRatio));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, so
        // mListener is non-null for the whole attached lifetime.
        if (context instanceof onFilterDialogInteractionListener) {
            mListener = (onFilterDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentHomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callable only after onCreateDialog has found the switch. A state change fires the switch
     * listener, which notifies the host back through changeStateLocalizationOnFilter.
     */
    public void setSwitchChecked(boolean state){
        mSwitchCercaDeMi.setChecked(state);
    }

    private LinkedHashMap<String, String> getArbolFamiliasTipologias(JsonObject pObject) {
        LinkedHashMap<String, String> salida = new LinkedHashMap<>();

        // Obtengo el objeto arbol de familia-tipologias
        LinkedHashMap<String, String> pFamilias = new Gson().fromJson(pObject.getAsJsonObject("familias").toString(), mLinkedHashMapType);
        Type familiasTipologiasType = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>(){}.getType();
        LinkedHashMap<String, LinkedHashMap<String, String>> pTipos = new Gson().fromJson(pObject.getAsJsonObject("tipos").toString(), familiasTipologiasType);
        // TODOS
        salida.put(DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA, Translation.get("todos"));
        // Las key son cadenas que referencian el indice
        int iterator = 0;
        // Rebuilt on each call, so indices from an earlier response never linger.
        mMapIdFamiliasTipologias = new LinkedHashMap<>();
        for (Map.Entry<String, String> familia : pFamilias.entrySet()) {
            // ADD FAMILIA
            salida.put(Integer.toString(iterator),familia.getValue());
            LinkedHashMap<String,String> idsFamiliaTipo = new LinkedHashMap<>();
            idsFamiliaTipo.put("id", familia.getKey());
            idsFamiliaTipo.put("tipo", "0");
            mMapIdFamiliasTipologias.put(Integer.toString(iterator),idsFamiliaTipo);
            iterator++;
            // Every family key must also appear under "tipos". Otherwise get returns null, the
            // loop below throws, and the types callback's general catch only prints it.
            LinkedHashMap<String, String> tipologias = pTipos.get(familia.getKey());
            for (Map.Entry<String, String> tipologia : tipologias.entrySet()) {
                // ADD TIPOLOGIA
                salida.put(Integer.toString(iterator), String.format("   -   %s", tipologia.getKey()));
                LinkedHashMap<String,String> idsTipologiaTipo = new LinkedHashMap<>();
                idsTipologiaTipo.put("id", tipologia.getValue());
                idsTipologiaTipo.put("tipo", "1");
                mMapIdFamiliasTipologias.put(Integer.toString(iterator),idsTipologiaTipo);
                iterator++;
            }
        }
        return salida;
    }

    /**
     * Finds every view and sets its translated label. Location levels disabled in Configuracion
     * are hidden but still get adapters and listeners later. Any exception stops the lookups at
     * that point and is only printed.
     */
    private void initializeFilterViews(View pView){
        try {
            Configuracion conf = Configuracion.getInstance();

            //ORDER spinner for filter
            mSpinnerOrden = (Spinner) pView.findViewById(R.id.spinnerOrden);
            TextView txtOrden = (TextView) pView.findViewById(R.id.txtOrden);
            txtOrden.setText(mTranslation.get("ordenar_por"));

            //TYPE OF OPERATION spinner for filter
            mSpinnerOperaciones = (Spinner) pView.findViewById(R.id.spinnerRegimen);
            TextView txtRegimen = (TextView) pView.findViewById(R.id.txtRegimen);
            txtRegimen.setText(mTranslation.get("regimen"));

            // PROPERTY TYPE spinner for filter
            mSpinnerTipoDeInmueble = (Spinner) pView.findViewById(R.id.spinnerTipoDeInmueble);
            TextView txtTipoDeInmueble = (TextView) pView.findViewById(R.id.txtTipoDeInmueble);
            txtTipoDeInmueble.setText(mTranslation.get("tipo de inmueble"));

            // PROVINCIA spinner for filter & label
            mSpinnerProvincia = (Spinner) pView.findViewById(R.id.spinnerProvincia);
            TextView txtProvincia = (TextView) pView.findViewById(R.id.txtProvincia);
            if (conf.isfilterProvinciasEnabled()) {
                txtProvincia.setText(mTranslation.get("provincia"));
            }else {// "ocultamos los objetos de las provincias en el filtro"
                txtProvincia.setVisibility(View.GONE);
                mSpinnerProvincia.setVisibility(View.GONE);
            }

            // POBLACION spinner for filter & label
            mSpinnerPoblacion = (Spinner) pView.findViewById(R.id.spinnerPoblacion);
            TextView txtPoblacion = (TextView) pView.findViewById(R.id.txtPoblacion);
            if (conf.isfilterPoblacionesEnabled()) {
                txtPoblacion.setText(mTranslation.get("poblacion"));
            } else {// "ocultamos los objetos de las poblaciones en el filtro"
                txtPoblacion.setVisibility(View.GONE);
                mSpinnerPoblacion.setVisibility(View.GONE);
            }

            // SITUACION spinner for filter & label
            mSpinnerSituacion = (Spinner) pView.findViewById(R.id.spinnerSituaciones);
            TextView txtSituacion = (TextView) pView.findViewById(R.id.txtSituacion);
            if (conf.isfilterSituacionesEnabled()) {
                txtSituacion.setText(mTranslation.get("zona"));
            } else {// "ocultamos los objetos de las situaciones en el filtro"
                txtSituacion.setVisibility(View.GONE);
                mSpinnerSituacion.setVisibility(View.GONE);
            }

            // BARRIO spinner for filter & label
            mSpinnerBarrio = (Spinner) pView.findViewById(R.id.spinnerBarrio);
            TextView txtBarrio = (TextView) pView.findViewById(R.id.txtBarrio);
            if(conf.isfilterBarriosEnabled()){
                txtBarrio.setText(mTranslation.get("barrio"));
            } else {
                // "ocultamos los objetos de los barrios en el filtro"
                txtBarrio.setVisibility(View.GONE);
                mSpinnerBarrio.setVisibility(View.GONE);
            }

            //PRECIO spinner for filter
            mSpinnerPrecio = (Spinner) pView.findViewById(R.id.spinnerPrecio);
            TextView txtPrecio = (TextView) pView.findViewById(R.id.txtPrecio);
            txtPrecio.setText(mTranslation.get("precio"));

            // CERCA DE MI and ratio curso for filter
            TextView txtCercaDeMi = (TextView) pView.findViewById(R.id.txtCercadeMi);
            txtCercaDeMi.setText(mTranslation.get("cerca_de_mi"));
            mSwitchCercaDeMi = (Switch) pView.findViewById(R.id.switchCercaDeMi);
            mSeekBarCercaMi = (SeekBar) pView.findViewById(R.id.seekBarCercaMi);
            mTxtSeekBarValue = (TextView) pView.findViewById(R.id.txtSeekBarValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each spinner a one-entry placeholder list so every adapter exists, and
     * getSelectedOptions returns defaults before any response arrives. Only the order and price
     * lists are complete here, because they come from Utils, not from Loads.
     */
    private void initializeContentSpinners(){
        // FILL ORDEN filter
        mOrden = Utils.getOrdenFiltro();
        mAdapterOrden = new MySpinnerSpannableAdapter(mOrden);
        mSpinnerOrden.setAdapter(mAdapterOrden);
        try {
            Configuracion conf = Configuracion.getInstance();
            String filtroOrden = conf.getFiltroOrden();
            // Starts from the order configured in Configuracion; setPreviousOrderSelectedItems may
            // override it right after.
            mSpinnerOrden.setSelection(mAdapterOrden.getItemIdByKey(filtroOrden));
        } catch (Exception e) {
            // getStackTrace only returns the trace, so a failure here is silent and the spinner
            // keeps its initial selection.
            e.getStackTrace();
        }

        // SPINNER loaded initially until operaciones are loaded
        // FILL OPERACIONES filter
        mOperaciones = new LinkedHashMap<>();
        mOperaciones.put(DEFAULT_KEY_OPERACION, mTranslation.get("todos"));
        mAdapterOperaciones = new MySpinnerAdapter(mOperaciones);
        mSpinnerOperaciones.setAdapter(mAdapterOperaciones);

        // INMUEBLES spinner loaded initially until previous spinner data are loaded
        // FILL INMUEBLES filter
        mTiposInmueble = new LinkedHashMap<>();
        mTiposInmueble.put(DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA, mTranslation.get("todos"));
        mAdapterTiposInmuebles = new MySpinnerAdapter(mTiposInmueble);
        mSpinnerTipoDeInmueble.setAdapter(mAdapterTiposInmuebles);

        // PROVINCIAS spinner loaded initially until previous spinner data are loaded
        // FILL PROVINCIAS filter
        mProvincias = new LinkedHashMap<>();
        mProvincias.put(DEFAULT_KEY_PROVINCIAS, mTranslation.get("todas"));
        mAdapterProvincias = new MySpinnerAdapter(mProvincias);
        mSpinnerProvincia.setAdapter(mAdapterProvincias);

        // POBLACIONES spinner loaded initially until previous spinner data are loaded
        // FILL POBLACIONES filter
        mPoblaciones = new LinkedHashMap<>();
        mPoblaciones.put(DEFAULT_KEY_POBLACIONES, mTranslation.get("todas"));
        mAdapterPoblaciones = new MySpinnerAdapter(mPoblaciones);
        mSpinnerPoblacion.setAdapter(mAdapterPoblaciones);

        // SITUACIONES spinner loaded initially until previous spinner data are loaded
        // FILL SITUACIONES filter
        mSituacion = new LinkedHashMap<>();
        mSituacion.put(DEFAULT_KEY_SITUACIONES, mTranslation.get("todas"));
        mAdapterSituaciones = new MySpinnerAdapter(mSituacion);
        mSpinnerSituacion.setAdapter(mAdapterSituaciones);

        // BARRIOS spinner loaded initially
        // FILL BARRIOS filter
        mBarrio = new LinkedHashMap<>();
        mBarrio.put(DEFAULT_KEY_BARRIOS, mTranslation.get("todos"));
        mAdapterBarrios = new MySpinnerAdapter(mBarrio);
        mSpinnerBarrio.setAdapter(mAdapterBarrios);

        // PRECIOS spinner loaded initially until previous spinner data are loaded
        // FILL PRECIOS filter
        mPreciosVenta = Utils.getPreciosVenta(getContext());
        mAdapterPrecios = new MySpinnerAdapter(mPreciosVenta);
        mSpinnerPrecio.setAdapter(mAdapterPrecios);

    }

    /**
     * The order list is local, so it is the only selection that can be restored before any
     * response. The other levels restore theirs in their callbacks, once their lists exist.
     */
    private void setPreviousOrderSelectedItems(){
        // Ordena los spinner por la selección previa cargando sus contenidos
        if(mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerOrden")){
            mSpinnerOrden.setSelection(mAdapterOrden.getItemIdByKey(mDialogSelectedOptions.get("spinnerOrden")));
            // Se elimina ya que no se añadirá en el getSelectedOption()
            mDialogSelectedOptions.remove("spinnerOrden");
        }
    }

    /**
     * The switch listener is attached before setStateSwitch runs, so restoring a checked state
     * goes through the same path as a user tap. The seek bar starts disabled and is enabled only
     * by that listener.
     */
    private void setSeekBarConfiguration(){
        //SEEKBAR CERCA DE MI
        mSeekBarCercaMi.setEnabled(false);
        mSwitchCercaDeMi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching near-me on or off resets the location spinners to "all", so toggling
                // discards any zone picked before.
                mSeekBarCercaMi.setEnabled(isChecked);
                handleSpinnerUbicacionChanges(isChecked);

                // AVISO A MENU PARA QUE CAMBIE EL ESTADO DE LOCALIZACION
                if (mListener != null) {
                    mListener.changeStateLocalizationOnFilter(isChecked);
                }
            }
        });

        setStateSwitch();
        setStateSeekBar();

        mSeekBarCercaMi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Corrijo el valor del mínimo
                if (progress == 0) {
                    progress = 1;
                }
                mTxtSeekBarValue.setText(String.format("%s KM",Integer.toString(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Picks the first level enabled in Configuracion, in the order provincias, poblaciones,
     * situaciones, barrios. With none enabled, nothing is requested. A Configuracion failure is
     * printed and stops the cascade.
     */
    private void loadNextLocationFilter(){
        try {
            Configuracion conf = Configuracion.getInstance();
            if(conf.isfilterProvinciasEnabled()){
                loadProvincias();
            }else if(conf.isfilterPoblacionesEnabled()){
                loadPoblaciones();
            }else if(conf.isfilterSituacionesEnabled()){
                loadSituaciones();
            }else if (conf.isfilterBarriosEnabled()){
                loadBarrios();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mItemTiposInmueblesSelected to be set, because getIdTipoFiltroFam calls equals on it.
     * In the first cascade, the types callback sets it before calling here.
     */
    private void loadProvincias() {
        if(mEsFiltroFamilia){
            // Obtengo al 'id' de filtro por familia y tipo objeto de tipo inmueble o tipología
            LinkedHashMap<String, String> idsTipoFiltFam = getIdTipoFiltroFam();
            Log.d(TAG, String.format("loadProvincias: itemoperacion %s, itemtiposinmuebles %s, tipo: %s ",mItemOperacionesSelected,idsTipoFiltFam.get("id"),idsTipoFiltFam.get("tipo")));
            // The family variant sends the resolved id and tipo instead of the spinner key,
            // because in family mode the key is only a list index.
            Loads.loadProvinciasArbol(getActivity(), new ProvinciasResponseCallback(), mItemOperacionesSelected, idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), TAG);
        }
        else{
            Log.d(TAG, String.format("loadProvincias: itemoperacion %s, itemtiposinmuebles %s ",mItemOperacionesSelected,mItemTiposInmueblesSelected));
            Loads.loadProvincias(getActivity(), new ProvinciasResponseCallback(), mItemOperacionesSelected, mItemTiposInmueblesSelected, TAG);
        }
    }

    private void loadPoblaciones() {
        try {
            // A hidden provincia level is sent as "All", so a stale key from a hidden spinner
            // never narrows the request.
            String itemProvinciaSelected =
                    Configuracion.getInstance().isfilterProvinciasEnabled() ?
                            mItemProvinciasSelected : DEFAULT_KEY_PROVINCIAS;
            if (mEsFiltroFamilia) {
                // Obtengo al 'id' de filtro por familia y tipo objeto de tipo inmueble o tipología
                LinkedHashMap<String, String> idsTipoFiltFam = getIdTipoFiltroFam();

                Log.d(TAG, String.format("loadPoblaciones: itemoperacion %s, itemtiposinmuebles %s, tipo: %s, provincia: %s ",
                        mItemOperacionesSelected, idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected));
                Loads.loadPoblacionesArbol(getActivity(), new PoblacionesResponseCallback(), mItemOperacionesSelected,
                        idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected, TAG);
            } else {
                Log.d(TAG, String.format("loadPoblaciones: itemoperacion %s, itemtiposinmuebles %s, provincia: %s ", mItemOperacionesSelected, mItemTiposInmueblesSelected, mItemProvinciasSelected));
                Loads.loadPoblaciones(getActivity(), new PoblacionesResponseCallback(), mItemOperacionesSelected, mItemTiposInmueblesSelected, itemProvinciaSelected, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSituaciones() {
        try {
            // Each parent level is sent as its selected key only while that level is enabled, and
            // as its "all" key otherwise.
            String itemProvinciaSelected =
                    Configuracion.getInstance().isfilterProvinciasEnabled() ?
                            mItemProvinciasSelected : DEFAULT_KEY_PROVINCIAS;
            String itemPoblacionSelected =
                    Configuracion.getInstance().isfilterPoblacionesEnabled() ?
                            mItemPoblacionesSelected : DEFAULT_KEY_POBLACIONES;
            if (mEsFiltroFamilia) {
                // Obtengo al 'id' de filtro por familia y tipo objeto de tipo inmueble o tipología
                LinkedHashMap<String, String> idsTipoFiltFam = getIdTipoFiltroFam();
                Log.d(TAG, String.format("loadSituaciones: itemoperacion %s, itemtiposinmuebles %s, tipo: %s, provincia: %s poblacion: %s ",
                        mItemOperacionesSelected, idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected, itemPoblacionSelected));
                Loads.loadSituacionesArbol(getActivity(), new SituacionesResponseCallback(), mItemOperacionesSelected,
                        idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected, itemPoblacionSelected, TAG);

            } else {
                Log.d(TAG, String.format("loadSituaciones: itemoperacion %s, itemtiposinmuebles %s, provincia: %s poblacion: %s ", mItemOperacionesSelected, mItemTiposInmueblesSelected, itemProvinciaSelected, itemPoblacionSelected));
                Loads.loadSituaciones(getActivity(), new SituacionesResponseCallback(), mItemOperacionesSelected, mItemTiposInmueblesSelected, itemProvinciaSelected, itemPoblacionSelected, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all three parent levels using the same enabled-or-"all" rule as the other loads. When
     * Configuracion's filtro provi is "3", it sends "0" for all three instead, whatever is
     * selected.
     */
    private void loadBarrios() {
        try {
            String itemProvinciaSelected;
            String itemPoblacionSelected;
            String itemSituacionSelected;
            // CON LOCALIZACION
            if (Configuracion.getInstance().getFiltroProvi().equals("3")) {
                itemProvinciaSelected = "0";
                itemPoblacionSelected = "0";
                itemSituacionSelected = "0";
            } else {
                itemProvinciaSelected =
                        Configuracion.getInstance().isfilterProvinciasEnabled() ?
                                mItemProvinciasSelected : DEFAULT_KEY_PROVINCIAS;
                itemPoblacionSelected =
                        Configuracion.getInstance().isfilterPoblacionesEnabled() ?
                                mItemPoblacionesSelected : DEFAULT_KEY_POBLACIONES;
                itemSituacionSelected =
                        Configuracion.getInstance().isfilterSituacionesEnabled() ?
                                mItemSituacionesSelected : DEFAULT_KEY_SITUACIONES;
            }
            if (mEsFiltroFamilia) {
                // Obtengo al 'id' de filtro por familia y tipo objeto de tipo inmueble o tipología
                LinkedHashMap<String, String> idsTipoFiltFam = getIdTipoFiltroFam();
                Log.d(TAG, String.format("loadBarrios: itemoperacion %s, itemtiposinmuebles %s, tipo: %s, provincia: %s poblacion: %s, situacion: %s ", mItemOperacionesSelected, idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected, itemPoblacionSelected, itemSituacionSelected));
                Loads.loadBarriosArbol(getActivity(), new BarriosResponseCallback(), mItemOperacionesSelected, idsTipoFiltFam.get("id"), idsTipoFiltFam.get("tipo"), itemProvinciaSelected, itemPoblacionSelected, itemSituacionSelected, TAG);
            } else {
                Log.d(TAG, String.format("loadBarrios: itemoperacion %s, itemtiposinmuebles %s, provincia: %s poblacion: %s, situacion: %s ", mItemOperacionesSelected, mItemTiposInmueblesSelected, itemProvinciaSelected, itemPoblacionSelected, itemSituacionSelected));
                Loads.loadBarrios(getActivity(), new BarriosResponseCallback(), mItemOperacionesSelected, mItemTiposInmueblesSelected, itemProvinciaSelected, itemPoblacionSelected, itemSituacionSelected, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the selected types key into the server id and tipo. Example: key "1" gives {id "7",
     * tipo "1"} from the map built by getArbolFamiliasTipologias. "All" passes through as id "All"
     * with an empty tipo. A non-"All" key must exist in mMapIdFamiliasTipologias, or the lookup
     * throws.
     */
    private LinkedHashMap<String, String> getIdTipoFiltroFam(){
        LinkedHashMap<String, String> salida = new LinkedHashMap<>();
        String id;
        String tipo;
        if(!mItemTiposInmueblesSelected.equals(DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA)){
            id = mMapIdFamiliasTipologias.get(mItemTiposInmueblesSelected).get("id");
            tipo = mMapIdFamiliasTipologias.get(mItemTiposInmueblesSelected).get("tipo");
        }else{
            id = mItemTiposInmueblesSelected;
            tipo = "";
        }
        salida.put("id",id);
        salida.put("tipo",tipo);
        return salida;
    }

    /**
     * Each enabled level overwrites the result when its key is not "all", so the deepest chosen
     * level wins. Example: provincia "12", poblacion "All" and situacion "40" with barrios
     * disabled gives "40". An exception is printed and whatever was found before it is returned.
     */
    private String getZonaIdFilter() {
        String zonaId = null;
        try {
            Configuracion conf = Configuracion.getInstance();
            // Se seleccionar el filtro de mayor alto nivel. Empezando por el de provincias hasta llegar al barriios.
            if (conf.isfilterProvinciasEnabled()) {
                String provinciaId = mAdapterProvincias.getKeyByPosition(mSpinnerProvincia.getSelectedItemPosition());
                // Si no es 'todos' se añade en la sección
                if (!provinciaId.equals(DEFAULT_KEY_PROVINCIAS)) {
                    zonaId = provinciaId;
                }
            }

            if (conf.isfilterPoblacionesEnabled()) {
                String poblacionId = mAdapterPoblaciones.getKeyByPosition(mSpinnerPoblacion.getSelectedItemPosition());
                // Si no es 'todos' se añade en la sección de zona
                if (!poblacionId.equals(DEFAULT_KEY_POBLACIONES)) {
                    zonaId = poblacionId;
                }
            }

            if (conf.isfilterSituacionesEnabled()) {
                // SITUACION FILTER
                String situacionId = mAdapterSituaciones.getKeyByPosition(mSpinnerSituacion.getSelectedItemPosition());
                // Si no es 'todos' se añade en la sección de zona
                if (!situacionId.equals(DEFAULT_KEY_SITUACIONES)) {
                    zonaId = situacionId;
                }
            }

            if (conf.isfilterBarriosEnabled()) {
                // BARRIOS FILTER
                String barrioId = mAdapterBarrios.getKeyByPosition(mSpinnerBarrio.getSelectedItemPosition());
                if (!barrioId.equals(DEFAULT_KEY_BARRIOS)) {
                    zonaId = barrioId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zonaId;
    }

    /**
     * The spinnerX keys written here are exactly the keys the response callbacks look for when
     * restoring. Disabled levels are not written, so they always start from "all" next time.
     */
    private LinkedHashMap<String, String> getSpinnerOptionsSelected(){
        LinkedHashMap<String, String> salida = new LinkedHashMap<>();
        try{
            // FILTRO ORDEN
            salida.put("spinnerOrden",
                    mAdapterOrden.getKeyByPosition(mSpinnerOrden.getSelectedItemPosition()));
            // Regimen de Operación
            salida.put("spinnerOperaciones",
                    mAdapterOperaciones.getKeyByPosition(mSpinnerOperaciones.getSelectedItemPosition()));
            salida.put("spinnerTipoInmueble",
                    mAdapterTiposInmuebles.getKeyByPosition(mSpinnerTipoDeInmueble.getSelectedItemPosition()));
            Configuracion conf = Configuracion.getInstance();

            // FILTRO PROVINCIA
            if(conf.isfilterProvinciasEnabled()){
                salida.put("spinnerProvincia",
                        mAdapterProvincias.getKeyByPosition(mSpinnerProvincia.getSelectedItemPosition()));
            }
            // FILTRO POBLACION
            if(conf.isfilterPoblacionesEnabled()){
                salida.put("spinnerPoblacion",
                        mAdapterPoblaciones.getKeyByPosition(mSpinnerPoblacion.getSelectedItemPosition()));
            }
            // FILTRO SITUACIONES
            if(conf.isfilterSituacionesEnabled()){
                salida.put("spinnerSituacion",
                        mAdapterSituaciones.getKeyByPosition(mSpinnerSituacion.getSelectedItemPosition()));
            }
            // FILTRO BARRIOS
            if(conf.isfilterBarriosEnabled()){
                // The plural key matches the one BarriosResponseCallback reads.
                salida.put("spinnerBarrios",
                        mAdapterBarrios.getKeyByPosition(mSpinnerBarrio.getSelectedItemPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return salida;
    }

    /**
     * Names the deepest enabled level among barrio, situacion and poblacion, which ends the first
     * cascade. Provincia is not considered. The result is null when none of the three is enabled;
     * the types response then ends the first cascade.
     */
    private String getLastSpinnerFilter(){
        // Checked from deepest to shallowest, so the first enabled match is the last level the
        // cascade will load.
        String last = null;
        try {
            Configuracion conf = Configuracion.getInstance();
            if(conf.isfilterBarriosEnabled()){
                last = "barrio";
            }else if (conf.isfilterSituacionesEnabled()){
                last = "situacion";
            }else if (conf.isfilterPoblacionesEnabled()){
                last = "poblacion";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last;
    }

    /**
     * Expects a JSONObject whose entries become the operation list in server order. Any other
     * response type fails the cast, and nothing further is loaded.
     */
    private class OperacionesResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "OPERACIONES RECEIVED");
            JSONObject mObjectOperaciones = (JSONObject) pResponse;
            mOperaciones = new Gson().fromJson(mObjectOperaciones.toString(), mLinkedHashMapType);

            mAdapterOperaciones = new MySpinnerAdapter(mOperaciones);
            mSpinnerOperaciones.setAdapter(mAdapterOperaciones);

            // Se restaura la selección del spinner
            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerOperaciones")) {
                mSpinnerOperaciones.setSelection(mAdapterOperaciones.getItemIdByKey(mDialogSelectedOptions.get("spinnerOperaciones")));
                // The stored key is updated directly because the listener may not fire for the
                // restored position. The types request below depends on this key.
                mItemOperacionesSelected = mDialogSelectedOptions.get("spinnerOperaciones");
                mDialogSelectedOptions.remove("spinnerOperaciones");
            } else {
                mSpinnerOperaciones.setSelection(mAdapterOperaciones.getItemIdByKey(DEFAULT_KEY_OPERACION));
                mItemOperacionesSelected = DEFAULT_KEY_OPERACION;
            }
            // Continues the first cascade. After it, operation changes reach the types list
            // through the spinner listener.
            if(!mAllFiltersLoadedFirstTime){
                Loads.loadTiposInmueble(getActivity(), new TiposInmuebleResponseCallback(), mItemOperacionesSelected, TAG);
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL OPERACIONES LOADED");
            // Needs a FrameLayout with id fragment_frame in the host layout for the Snackbar.
            // After a failure nothing further is requested, so the later levels keep their
            // placeholder lists and the flag stays false.
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            // A null error is logged with a fixed fallback text.
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment Operaciones -> " + errors);
        }
    }

    /**
     * Fills the types list, then the price list, then continues the cascade. A response that
     * parses as a JSON array makes getAsJsonObject throw IllegalStateException, which is handled
     * by the branch below with a one-entry "-" list.
     */
    private class TiposInmuebleResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "TIPOS INMUEBLES RECEIVED");
            try {
                // The response is parsed through its string form because, unlike the other
                // callbacks, it is not cast to JSONObject and may be an array.
                JsonObject mObjectTiposInmueble = new Gson().fromJson(pResponse.toString(), JsonElement.class).getAsJsonObject();
                if (mEsFiltroFamilia) {
                    mTiposInmueble = getArbolFamiliasTipologias(mObjectTiposInmueble);
                } else {
                    mTiposInmueble = new Gson().fromJson(mObjectTiposInmueble.toString(), mLinkedHashMapType);
                }

                mAdapterTiposInmuebles = new MySpinnerAdapter(mTiposInmueble);
                mSpinnerTipoDeInmueble.setAdapter(mAdapterTiposInmuebles);

                if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerTipoInmueble")) {
                    mSpinnerTipoDeInmueble.setSelection(mAdapterTiposInmuebles.getItemIdByKey(mDialogSelectedOptions.get("spinnerTipoInmueble")));
                    mItemTiposInmueblesSelected = mDialogSelectedOptions.get("spinnerTipoInmueble");
                    mDialogSelectedOptions.remove("spinnerTipoInmueble");
                } else {
                    // DEFAULT_KEY_OPERACION works as the types default because it equals
                    // DEFAULT_KEY_TIPOS_INMUEBLES_FAMILIA; both are "All".
                    mSpinnerTipoDeInmueble.setSelection(mAdapterTiposInmuebles.getItemIdByKey(DEFAULT_KEY_OPERACION));
                    mItemTiposInmueblesSelected = DEFAULT_KEY_OPERACION;
                }
            } catch (IllegalStateException e) {
                // Respusta RAW JSON para operacion traspase (está vacía)
                new Gson().fromJson(pResponse.toString(), JsonElement.class).getAsJsonArray();
                // The "-" entry uses key "All", so getSelectedOptions still treats the type as
                // unset; mItemTiposInmueblesSelected keeps its earlier value in this branch.
                mTiposInmueble = new LinkedHashMap<>();
                mTiposInmueble.put(DEFAULT_KEY_OPERACION, "-");
                mAdapterTiposInmuebles = new MySpinnerAdapter(mTiposInmueble);
                mSpinnerTipoDeInmueble.setAdapter(mAdapterTiposInmuebles);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //FILL ADAPTER FOR PRICES
            if ((!mItemOperacionesSelected.equals(TIPO_OPERACION_EN_VENTA)) && (!mItemOperacionesSelected.equals(TIPO_OPERACION_EN_TRASPASO)) && !mItemOperacionesSelected.equals(DEFAULT_KEY_OPERACION)) {
                mAdapterPrecios = new MySpinnerAdapter(mPreciosAlquiler);
            } else {
                mAdapterPrecios = new MySpinnerAdapter(mPreciosVenta);
            }
            mSpinnerPrecio.setAdapter(mAdapterPrecios);

            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("PrecioMax")) {
                mSpinnerPrecio.setSelection(mAdapterPrecios.getItemIdByKey(mDialogSelectedOptions.get("PrecioMax")));
                mDialogSelectedOptions.remove("PrecioMax");
            } else {
                mSpinnerPrecio.setSelection(mAdapterPrecios.getItemIdByKey(DEFAULT_KEY_PRECIOS));
            }

            // Example: only provincias enabled. getLastSpinnerFilter is null, so provincias are
            // requested here and the flag is set just after. The provincias callback then sees the
            // flag set and requests nothing more.
            if(!mAllFiltersLoadedFirstTime){
                loadNextLocationFilter();
            }
            if (!mAllFiltersLoadedFirstTime && getLastSpinnerFilter() == null) {
                mAllFiltersLoadedFirstTime = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL INMUEBLES LOADED");
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment TIPOS INMUEBLES -> " + errors);
        }
    }

    /**
     * Fills provincias and, during the first cascade, requests poblaciones. It never sets the
     * flag, because getLastSpinnerFilter never names provincia.
     */
    private class ProvinciasResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "PROVINCIAS RECEIVED");
            JSONObject mObjectProvincias = (JSONObject) pResponse;
            mProvincias = new Gson().fromJson(mObjectProvincias.toString(), mLinkedHashMapType);

            mAdapterProvincias = new MySpinnerAdapter(mProvincias);
            mSpinnerProvincia.setAdapter(mAdapterProvincias);
            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerProvincia")) {
                mSpinnerProvincia.setSelection(mAdapterProvincias.getItemIdByKey(mDialogSelectedOptions.get("spinnerProvincia")));
                mItemProvinciasSelected = mDialogSelectedOptions.get("spinnerProvincia");
                mDialogSelectedOptions.remove("spinnerProvincia");
            } else {
                mSpinnerProvincia.setSelection(mAdapterProvincias.getItemIdByKey(DEFAULT_KEY_PROVINCIAS));
                mItemProvinciasSelected = DEFAULT_KEY_PROVINCIAS;
            }
            if(!mAllFiltersLoadedFirstTime){
                // In the first cascade, the next level is requested even if poblaciones are
                // disabled; loadPoblaciones then sends provincia "All" only when provincias are
                // disabled.
                loadPoblaciones();
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL PROVINCIAS LOADED");
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment PROVINCIAS-> " + errors);
        }
    }

    private class PoblacionesResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "POBLACIONES RECEIVED");
            JSONObject mObjectPoblaciones = (JSONObject) pResponse;
            mPoblaciones = new Gson().fromJson(mObjectPoblaciones.toString(), mLinkedHashMapType);

            mAdapterPoblaciones = new MySpinnerAdapter(mPoblaciones);
            mSpinnerPoblacion.setAdapter(mAdapterPoblaciones);

            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerPoblacion")) {
                mSpinnerPoblacion.setSelection(mAdapterPoblaciones.getItemIdByKey(mDialogSelectedOptions.get("spinnerPoblacion")));
                mItemPoblacionesSelected = mDialogSelectedOptions.get("spinnerPoblacion");
                mDialogSelectedOptions.remove("spinnerPoblacion");
            } else {
                mSpinnerPoblacion.setSelection(mAdapterPoblaciones.getItemIdByKey(DEFAULT_KEY_POBLACIONES));
                mItemPoblacionesSelected = DEFAULT_KEY_POBLACIONES;
            }
            if(!mAllFiltersLoadedFirstTime){
                // The situaciones request goes out before the flag check below, so it is part of
                // the first cascade when it runs.
                loadSituaciones();
            }
            // Ends the first cascade when poblacion is the deepest enabled level, so from here on
            // the spinner listeners drive the reloads.
            if (!mAllFiltersLoadedFirstTime && "poblacion".equals(getLastSpinnerFilter())) {
                mAllFiltersLoadedFirstTime = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL POBLACIONES LOADED");
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment POBLACIONES-> " + errors);
        }
    }

    /**
     * Fills situaciones, requests barrios only when they are enabled and the first cascade is
     * still running, and ends the cascade when situacion is the deepest enabled level.
     */
    private class SituacionesResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "SITUACIONES RECEIVED");
            JSONObject mObjectSituaciones = (JSONObject) pResponse;
            mSituacion = new Gson().fromJson(mObjectSituaciones.toString(), mLinkedHashMapType);

            mAdapterSituaciones = new MySpinnerAdapter(mSituacion);
            mSpinnerSituacion.setAdapter(mAdapterSituaciones);

            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerSituacion")) {
                mSpinnerSituacion.setSelection(mAdapterSituaciones.getItemIdByKey(mDialogSelectedOptions.get("spinnerSituacion")));
                mItemSituacionesSelected = mDialogSelectedOptions.get("spinnerSituacion");
                mDialogSelectedOptions.remove("spinnerSituacion");
            } else {
                mSpinnerSituacion.setSelection(mAdapterSituaciones.getItemIdByKey(DEFAULT_KEY_SITUACIONES));
                mItemSituacionesSelected = DEFAULT_KEY_SITUACIONES;
            }

            try {
                Configuracion conf = Configuracion.getInstance();
                // Barrios are requested only during the first cascade. Later, the situacion
                // listener requests them itself.
                if(conf.isfilterBarriosEnabled() && !mAllFiltersLoadedFirstTime){
                    loadBarrios();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!mAllFiltersLoadedFirstTime && "situacion".equals(getLastSpinnerFilter())) {
                mAllFiltersLoadedFirstTime = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL SITUACIONES LOADED");
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment SITUACIONES-> " + errors);
        }
    }

    /**
     * Last level of the cascade. No selected-key field is updated because nothing loads below
     * barrios, and getZonaIdFilter reads this spinner's position directly.
     */
    private class BarriosResponseCallback extends ResponseCallbackInterface {
        @Override
        public void onResponse(Object pResponse) {
            Log.d(TAG, "BARRIOS RECEIVED");
            JSONObject mObjectBarrios = (JSONObject) pResponse;
            mBarrio = new Gson().fromJson(mObjectBarrios.toString(), mLinkedHashMapType);

            mAdapterBarrios = new MySpinnerAdapter(mBarrio);
            mSpinnerBarrio.setAdapter(mAdapterBarrios);

            // Restores the previous barrio from the same plural key that getSpinnerOptionsSelected
            // writes.
            if (mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("spinnerBarrios")) {
                mSpinnerBarrio.setSelection(mAdapterBarrios.getItemIdByKey(mDialogSelectedOptions.get("spinnerBarrios")));
                mDialogSelectedOptions.remove("spinnerBarrios");
            } else {
                mSpinnerBarrio.setSelection(mAdapterBarrios.getItemIdByKey(DEFAULT_KEY_BARRIOS));
            }
            // Ends the first cascade when barrios are enabled; after this, every level reloads
            // only through the spinner listeners.
            if (!mAllFiltersLoadedFirstTime && "barrio".equals(getLastSpinnerFilter())) {
                mAllFiltersLoadedFirstTime = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Log.d(TAG, "FAIL SITUACIONES LOADED");
            Snackbar.make((FrameLayout) getActivity().findViewById(R.id.fragment_frame), getResources().getString(R.string.error_message_connection), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            String errors = pError != null ? pError.getMessage() : "Error desconocido";
            Log.e(TAG, "onErrorResponse.ResponseCallback.FilterDialogFragment SITUACIONES-> " + errors);
        }
    }
}
