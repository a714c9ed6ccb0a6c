package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.adapters.MyAnuncioRecyclerViewAdapter;
import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;
import torsarel.pisos.appclient.models.Anuncio;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.Loads;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnuncioFragment extends Fragment {

    //region Attributes
    private static Type mLinkedHashMapType;
    /**
     * Static, so the saved scroll position is shared by every instance and outlives the fragment.
     * A freshly created instance restores the position last saved by any instance in onResume.
     */
    private static Bundle mBundleRecyclerViewState;
    private MyAnuncioRecyclerViewAdapter mAdapterAnuncios;
    private RecyclerView.OnItemTouchListener mDisabler;
    // Instance of the tracker
    private Tracker mTracker;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mTxtMessage;
    private ArrayList<Anuncio> mLstAnuncios;
    private LinkedHashMap<String, String> mDialogSelectedOptions;
    private LinkedHashMap<String, String> mFilter;
    // Keys for data that have to survive from Activity destruction
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private final String KEY_ANUNCIOS_ITEMS = "lstAnuncios";
    private final String KEY_NUM_TOTAL_ANUNCIOS = "totalAnuncios";
    private final String KEY_PAGINA = "pagina";
    // Filtros de la llamada a la API.
    private static final String ARG_DIALOG_SELECTED_OPTIONS = "dialogSelectedOptions";
    /**
     * Page size sent as AnunciosPorParrilla. Pagina starts at zero and grows by one for each load
     * triggered by scrolling.
     */
    private int mNumAnunciosPorPagina = 4;
    private int mPagina = 0;
    /**
     * Total reported by the server. It drives the end-of-list check in ScrollListener and is
     * passed to the adapter.
     */
    private int mTotalResults = 0;
    // Google Analytics
    private final String mScreenNameAnalytics = "Listado Inmuebles";
    // For logs and messages
    private static String TAG = "torsarel.pisos.appclient.fragments.AnuncioFragment";
    //endregion

    public AnuncioFragment() {}

    //region Activity lifecycle management
    public static AnuncioFragment newInstance(LinkedHashMap<String, String> dialogSelectedOptions) {
        AnuncioFragment fragment = new AnuncioFragment();
        // Without options no arguments bundle is set, and onCreate leaves mDialogSelectedOptions
        // null.
        if (dialogSelectedOptions != null) {
            Bundle args = new Bundle();
            // If value is nullptr is ignored.
            String dialogSelectedOptionsSerialized = new Gson().toJson(dialogSelectedOptions);
            args.putString(ARG_DIALOG_SELECTED_OPTIONS, dialogSelectedOptionsSerialized);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((PisosAnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        mLstAnuncios = null;
        mLinkedHashMapType = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
        if (getArguments() != null) {
            String dialogSelectedOptionsSerialized = getArguments().getString(ARG_DIALOG_SELECTED_OPTIONS);
            mDialogSelectedOptions = new Gson().fromJson(dialogSelectedOptionsSerialized, mLinkedHashMapType);
            // Keys containing "spinner" are dropped here, before the options are merged into the
            // request filter, so they are never sent to the API.
            removeSpinnerInfoKeysDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_anuncio_list, container, false);
        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewAnuncios);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.listado_anuncios_progressBar);
            mTxtMessage = (TextView) rootView.findViewById(R.id.txtMessage);

            // En el caso de que existiera un previo estado del fragmento.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ANUNCIOS_ITEMS) && savedInstanceState.containsKey(KEY_NUM_TOTAL_ANUNCIOS)) {
                String anunciosGsonState = savedInstanceState.getString(KEY_ANUNCIOS_ITEMS);
                Gson anunciosGson = new Gson();
                Type arrayArticles = new TypeToken<ArrayList<Anuncio>>() {}.getType();
                mLstAnuncios = anunciosGson.fromJson(anunciosGsonState, arrayArticles);
                mTotalResults = savedInstanceState.getInt(KEY_NUM_TOTAL_ANUNCIOS);
                mPagina = savedInstanceState.getInt(KEY_PAGINA);
                mAdapterAnuncios = new MyAnuncioRecyclerViewAdapter(getActivity(), mLstAnuncios, mListener, mTotalResults);
            }
            // The adapter is created even when mLstAnuncios is null. onResponse replaces it with
            // one built from the first page.
            mAdapterAnuncios = new MyAnuncioRecyclerViewAdapter(getActivity(), mLstAnuncios, mListener, mTotalResults);
            mRecyclerView.setAdapter(mAdapterAnuncios);
            // Listener que detecta cuando hay scroll.
            mRecyclerView.addOnScrollListener(new ScrollListener());
            // The next pages of a restored list are requested with this filter too.
            mFilter = new LinkedHashMap<String, String>();
            mFilter.put("AnunciosPorParrilla", Integer.toString(mNumAnunciosPorPagina));
            // Comprueba si hay un estado guardado con resultado de lista de artículos,
            // si no hay obtenemos conexion al servicio.
            if (mLstAnuncios == null) {
                // Cargamos listado de anuncios.
                mFilter.put("Pagina", Integer.toString(mPagina));
                mFilter.put("Idioma", Configuracion.getInstance().getIdiomaActual());
                if (mDialogSelectedOptions != null) {
                    // putAll runs after the defaults, so a dialog option with the same key as a
                    // default, such as "Pagina" or "Idioma", replaces it.
                    mFilter.putAll(mDialogSelectedOptions);
                }
                // The progress bar shown here is hidden again in both onResponse and
                // onErrorResponse.
                Loads.loadAnuncios(getActivity(), new AnunciosResponseCallback(), mFilter, TAG);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // The host activity must implement the listener. It is stored here in onAttach, which
            // runs before onCreateView hands it to the adapter.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "PAUSING LIST ANUNCIO FRAGMENT");
        super.onPause();
        /** Save recycler view state. **/
        mBundleRecyclerViewState = new Bundle();
        // Layout manager state saved here is restored in onResume, which keeps the scroll position
        // when the fragment returns.
        Parcelable listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "RESUMING LIST ANUNCIO FRAGMENT");
        super.onResume();
        PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);
        /** Restore recycler view state. **/
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /***
     * Save state only if OS is lower than Nougat (v.7).
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "SAVING INSTANCE");
        /** Save state only if OS version if lower than 24. **/
        int sdk = Build.VERSION.SDK_INT;
        // Below API 24 the list and the total are written, and the superclass state is saved too.
        // On API 24 and later nothing is written at all, so the list is requested again after
        // recreation.
        if (sdk < Build.VERSION_CODES.N) {
            // Serialize data to JSON and send data to be restored in onCreateView.
            String strAnunciosGson =
                    new GsonBuilder().create().toJson(mLstAnuncios).toString();
            outState.putString(KEY_ANUNCIOS_ITEMS, strAnunciosGson);
            outState.putInt(KEY_NUM_TOTAL_ANUNCIOS, mTotalResults);
            outState.putInt(KEY_PAGINA, mPagina);
            super.onSaveInstanceState(outState);
        }
    }
    //endregion

    /**
     * Identify screen Name in Google Analytics
     */
    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private Boolean isLocalizationActive() {
        Boolean isActive = false;
        FragmentActivity parentActivity = getActivity();
        // Any host other than MenuActivity counts as having localization inactive.
        if(parentActivity instanceof MenuActivity) {
            isActive = ((MenuActivity)parentActivity).isLocalizationActive();
        }
        return isActive;
    }

    private void removeSpinnerInfoKeysDialog() {
        Iterator<String> iterator = mDialogSelectedOptions.keySet().iterator();
        while (iterator.hasNext()) {
            // The match is a case-sensitive substring test, so "zonaspinner" is removed but
            // "Spinner" is not. Iterator.remove lets entries be deleted while iterating without a
            // ConcurrentModificationException.
            if (iterator.next().contains("spinner")) {
                iterator.remove();
            }
        }
    }

    /***
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Anuncio item);
    }

    /**
     * Class extends OnScrollLister generate new request to the webservice.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Callback method to be invoked when the RecyclerView has been scrolled. This will be
         * called after the scroll has completed.
         * <p>
         * This callback will also be called if visible item range changes after a layout
         * calculation. In that case, dx and dy will be 0.
         *
         * @param recyclerView The RecyclerView which scrolled.
         * @param dx           The amount of horizontal scroll.
         * @param dy           The amount of vertical scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically only uses the sign of its argument. Any positive value asks
            // whether the list can still scroll down, so false means the bottom has been reached.
            if (!recyclerView.canScrollVertically(300)) {
                try {
                    Configuracion configuracion = Configuracion.getInstance();
                    // Loading stops once the loaded count reaches TotalResults from the last
                    // response. For example, 4 per page and 10 in total gives pages 0, 1 and 2,
                    // then no more requests. While a page is on its way its progress bar shows, and
                    // no other is requested.
                    if (mLstAnuncios.size() < mTotalResults && mProgressBar.getVisibility() != View.VISIBLE) {
                        // Add 1 more page to request articles.
                        mPagina++;
                        mFilter.put("Pagina", Integer.toString(mPagina));
                        mFilter.put("Idioma", configuracion.getIdiomaActual());
                        if (mDialogSelectedOptions != null) {
                            mFilter.putAll(mDialogSelectedOptions);
                        }
                        // Request next page and show progress bar while waiting.
                        Loads.loadAnuncios(getActivity(), new AnunciosResponseCallback(), mFilter, TAG);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /***
     * Override Callback Methods for Volley response, specific for Anuncios list.
     *
     */
    private class AnunciosResponseCallback extends ResponseCallbackInterface {
        /**
         * Show anuncios list result or show an error message in the message text view
         * after request response. Manage response error and diferences about
         * number of anuncios results and show conrrect anuncios list.
         *
         * @param response
         */
        @Override
        public void onResponse(Object response) {
            Log.d(TAG, "ANUNCIOS RECEIVED");
            JSONObject jsonObject = (JSONObject) response;
            try {
                // If anuncios result is one or more continue, otherwise an error message is shown.
                mTotalResults = jsonObject.getInt("TotalResults");
                // A zero total means no results. The message comes from Error.Messages[0], except
                // for a radius search while localization is active.
                if (mTotalResults == 0) {
                    JSONArray jsonArrayErrorMessages =
                            jsonObject.getJSONObject("Error").getJSONArray("Messages");
                    if(isLocalizationActive() && mDialogSelectedOptions != null && mDialogSelectedOptions.containsKey("Radio")) {
                        String txtNotFound_1 = Translation.get("no_encontrado_inmueble_en_radio_de");
                        String txtNotFound_2 = Translation.get("ajusta_filtros_búsqueda_clicando_lupa");
                        // With Radio "5" this gives "<first text> 5 Km. <second text>".
                        String txtNotFound = String.format("%s %s Km. %s", txtNotFound_1, mDialogSelectedOptions.get("Radio"), txtNotFound_2);
                        mTxtMessage.setText(txtNotFound);
                    } else {
                        mTxtMessage.setText(jsonArrayErrorMessages.get(0).toString());
                    }
                    mTxtMessage.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    String strAnunciosGson = jsonObject.getString("Results");
                    Gson principalGson = new Gson();
                    Type arrayAnuncios = new TypeToken<ArrayList<Anuncio>>(){}.getType();
                    // Check if anuncios items should be add to adapter's list or not.
                    if (mLstAnuncios == null) {
                        mLstAnuncios = principalGson.fromJson(strAnunciosGson, arrayAnuncios);
                        mAdapterAnuncios = new MyAnuncioRecyclerViewAdapter(getActivity(), mLstAnuncios,
                                mListener, mTotalResults);
                        mRecyclerView.setAdapter(mAdapterAnuncios);
                    } else {
                        ArrayList<Anuncio> newLstAnuncios = principalGson.fromJson(strAnunciosGson, arrayAnuncios);
                        mLstAnuncios.addAll(newLstAnuncios);
                        mAdapterAnuncios.notifyItemRangeInserted(mLstAnuncios.size() - newLstAnuncios.size(), newLstAnuncios.size());
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            } finally {
                // Hide the progress bar anyway.
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * While doing the request an error produces this callback and show the
         * appropiate error message to the user like could not connect to the
         * internet.
         *
         * @param error
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "FAIL ANUNCIOS LOADED");
            if (getActivity() == null) {
                return;
            }
            // Construirlo de esta manera para poder mostrar el snackbar en el FrameLayout padre.
            FrameLayout fragmentMainLayout =
                    (FrameLayout) getActivity().findViewById(R.id.fragment_frame);
            // Show error message to user.
            if (fragmentMainLayout != null) {
                Snackbar
                        .make(fragmentMainLayout, getResources().getString(R.string.error_message_connection),
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            // Hide the progress bar anyway.
            mProgressBar.setVisibility(View.INVISIBLE);
            // The page that failed is asked for again on the next scroll.
            if (mLstAnuncios != null) {
                mPagina--;
            }
            // Log the VolleyError message if there is one.
            if (error != null) {
                Log.e(TAG, "onErrorResponse.ResponseCallback.AnuncioFragment Anuncio -> " + error.getMessage());
            }
        }
    }
}
