/*
 * Shows where the agency is: a Google map centred on its coordinates, plus its name, address,
 * town, phone, website and social links, all read from the Agencia and Configuracion singletons.
 * onCreateView fills the text rows and wires the click listeners. onViewCreated starts the MapView
 * and asks for the map asynchronously. onMapReady then moves the camera, adds a marker and opens
 * its info window, whose contents come from the inner adapter. The fragment forwards its lifecycle
 * calls to mMapView, which needs them from its host. Clicks go through inner listeners that launch
 * a dialer or a browser intent from the hosting activity.
 */
package torsarel.pisos.appclient.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.models.Agencia;
import torsarel.pisos.appclient.models.Configuracion;

public class MapsFragment extends Fragment implements OnMapReadyCallback {

    public static final String TAG = MapsFragment.class.getSimpleName();

    /**
     * Assigned in onViewCreated. The onResume, onPause and onLowMemory forwards below assume it is
     * already set when they run.
     */
    MapView mMapView;
    private GoogleMap mGoogleMap;
    private Tracker mTracker;
    /**
     * Screen name reported to analytics each time the fragment resumes.
     */
    private final String mScreenNameAnalytics = "Dónde estamos";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        PisosAnalyticsApplication application = (PisosAnalyticsApplication) getActivity().getApplication();

        mTracker = application.getDefaultTracker();

        // Initialising the maps library before any view exists makes CameraUpdateFactory usable in
        // onMapReady.
        MapsInitializer.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);

        final TextView nombreAgenciaTxt = (TextView) view.findViewById(R.id.nombreAgencia);
        final TextView direccionTxt = (TextView) view.findViewById(R.id.direccion);
        final TextView poblacionTxt = (TextView) view.findViewById(R.id.poblacion);
        final TextView telefonoTxt = (TextView) view.findViewById(R.id.telefono);
        final TextView webAgenciaTxt = (TextView) view.findViewById(R.id.webAgencia);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.floatingButton);
        Drawable drawable = fab.getDrawable();
        // mutate gives this button its own drawable state, so the colour filter does not tint
        // other views that load the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.texto_color_boton), PorterDuff.Mode.SRC_IN);
        fab.setImageDrawable(drawable);

        // If a singleton or one of its getters throws, the error is printed and the remaining rows
        // keep their layout text. The view is still returned.
        try {
            final Agencia agencia = Agencia.getInstance();

            nombreAgenciaTxt.setText(Configuracion.getInstance().getNombre());
            direccionTxt.setText(agencia.getDireccion());
            poblacionTxt.setText(agencia.getNombrePoblacion());
            telefonoTxt.setText(agencia.getTelefono());
            // The listener keeps the phone number only up to the first slash, trimmed.
            fab.setOnClickListener(new PhoneClickListener(Agencia.getInstance().getTelefono()));

            // A null URL throws at the equals check below and lands in the catch. The social links
            // are then not set either.
            final String web = Configuracion.getInstance().getUrlReal();
            // An empty URL or one containing "torsarel" is not shown. INVISIBLE keeps the row's
            // space in the layout.
            if(web.equals("") || web.contains("torsarel")){
                webAgenciaTxt.setVisibility(View.INVISIBLE);//No mostramos ninguna url
            }else {
                webAgenciaTxt.setText(web);//Mostramos la web de la agencia
                webAgenciaTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebPage(web);
                    }
                });
            }

            //Si no tiene Redes Sociales se deja el layout por defecto
            if(agencia.hasSocialNetworks()){
                fetchSocial(view);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mMapView = (MapView) view.findViewById(R.id.mapView);
        // Passing null means no saved map state is restored; the camera is set again in onMapReady
        // every time. onResume is called right away so the map starts drawing before the
        // fragment's own onResume.
        mMapView.onCreate(null);
        mMapView.onResume();
        // onMapReady is called back on the main thread once the map is available.
        mMapView.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Zoom level 16 shows the area at street level around the agency.
            LatLng coordenadasAgencia = new LatLng(Agencia.getInstance().getLatitud(), Agencia.getInstance().getLongitud());
            mGoogleMap = googleMap;
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadasAgencia, 16));
            // The adapter is installed before the marker is added, so the info window opened just
            // below already uses it.
            mGoogleMap.setInfoWindowAdapter(new AgenciaInfoWindowAdapter());
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(coordenadasAgencia)
                    .title(Agencia.getInstance().getNombre()));
            // Opens the info window without a tap, so the address shows as soon as the map loads.
            marker.showInfoWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so mMapView is already assigned here.
        mMapView.onResume();

        // Uses the application's static helper, not the private sendScreenName below.
        PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view has its own MapView, so it ends with the view. mMapView stays null if
        // onViewCreated never ran, so this call is guarded.
        try {
            mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Logs the screen name and sends a screen-view hit through the shared tracker obtained in
     * onCreate.
     */
    private void sendScreenName(){
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public class AgenciaInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default info window frame and makes the map ask
            // getInfoContents for the body.
            return null;
        }

        /**
         * The map draws the returned view as a static image, so it is inflated again on every call
         * and views inside it cannot take clicks.
         */
        @Override
        public View getInfoContents(Marker marker) {
            // Getting view from the layout file
            View view = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);

            TextView direccionTxt = (TextView) view.findViewById(R.id.info_window_location_address);
            TextView codigoPostalTxt = (TextView) view.findViewById(R.id.info_window_postal_code_town);

            try {
                final Agencia agencia = Agencia.getInstance();
                direccionTxt.setText(agencia.getDireccion());
                // For example, postal code "08001" and town "Barcelona" give "08001, Barcelona".
                codigoPostalTxt.setText(agencia.getCodigoPostal() + ", " + agencia.getNombrePoblacion());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    public void openWebPage(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        // Start an activity only if the intent resolves
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public class OpenWebClickListener implements View.OnClickListener{
        /**
         * The URL is passed through unchanged; openWebPage adds the scheme when the click happens.
         */
        String mUrl;

        public OpenWebClickListener(String url){
            mUrl = url;
        }
        @Override
        public void onClick(View v) {
            openWebPage(mUrl);
        }
    }

    public class PhoneClickListener implements View.OnClickListener{
        String phone;

        public PhoneClickListener(String phone){
            // The number is formatted once, when the listener is built. For example, "912 345 678
            // / 600 111 222" becomes "912 345 678".
            this.phone = getPhoneFormatted(phone);
        }

        @Override
        public void onClick(View view) {
            if(isTelephonyEnabled()) {
                // ACTION_DIAL opens the dialer with the number filled in, so it needs no call
                // permission.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                getActivity().startActivity(callIntent);
            }else{
                // On devices without telephony a long snackbar shows the error message instead;
                // its action has no click listener.
                Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                        getResources().getString(R.string.error_message_phone), Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.show();
            }

        }

        private String getPhoneFormatted(String phone){
            // A null phone throws here; the caller in onCreateView catches it.
            if(phone.contains("/"))
                return phone.substring(0, phone.indexOf("/")).trim();
            return phone;
        }

        private boolean isTelephonyEnabled(){
            return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

    }

    /**
     * Each of the nine social links gets a click listener and is made visible only when its string
     * is non-empty. A null string throws on equals, and the catch then skips every link after it.
     */
    private void fetchSocial(View view){
        try {
            final ImageView logoFacebook = (ImageView) view.findViewById(R.id.logoFacebook);
            final ImageView logoGooglePlus = (ImageView) view.findViewById(R.id.logoGooglePlus);
            final ImageView logoTwitter = (ImageView) view.findViewById(R.id.logoTwitter);
            final ImageView logoYoutube = (ImageView) view.findViewById(R.id.logoYoutube);
            final ImageView logoInstagram = (ImageView) view.findViewById(R.id.logoInstagram);
            final ImageView logoLinkedIn = (ImageView) view.findViewById(R.id.logoLinkedIn);
            final ImageView logoPinterest = (ImageView) view.findViewById(R.id.logoPinterest);
            final ImageView logoFlickr = (ImageView) view.findViewById(R.id.logoFlickr);
            final ImageView logoBlogger = (ImageView) view.findViewById(R.id.logoBlogger);

            final Agencia agencia = Agencia.getInstance();
            String facebook = agencia.getFacebook();
            if(!facebook.equals("")){
                logoFacebook.setOnClickListener(new OpenWebClickListener(facebook));
                logoFacebook.setVisibility(View.VISIBLE);
            }
            String google_plus = agencia.getGoogle_plus();
            if(!google_plus.equals("")){
                logoGooglePlus.setOnClickListener(new OpenWebClickListener(google_plus));
                logoGooglePlus.setVisibility(View.VISIBLE);
            }
            String twitter = agencia.getTwitter();
            if(!twitter.equals("")){
                logoTwitter.setOnClickListener(new OpenWebClickListener(twitter));
                logoTwitter.setVisibility(View.VISIBLE);
            }
            String youtube = agencia.getYoutube();
            if(!youtube.equals("")){
                logoYoutube.setOnClickListener(new OpenWebClickListener(youtube));
                logoYoutube.setVisibility(View.VISIBLE);
            }
            String instagram = agencia.getInstagram();
            if(!instagram.equals("")){
                logoInstagram.setOnClickListener(new OpenWebClickListener(instagram));
                logoInstagram.setVisibility(View.VISIBLE);
            }
            String linkedin = agencia.getLinkedin();
            if(!linkedin.equals("")){
                logoLinkedIn.setOnClickListener(new OpenWebClickListener(linkedin));
                logoLinkedIn.setVisibility(View.VISIBLE);
            }
            String pinterest = agencia.getPinterest();
            if(!pinterest.equals("")){
                logoPinterest.setOnClickListener(new OpenWebClickListener(pinterest));
                logoPinterest.setVisibility(View.VISIBLE);
            }
            String flickr = agencia.getFlickr();
            if(!flickr.equals("")){
                logoFlickr.setOnClickListener(new OpenWebClickListener(flickr));
                logoFlickr.setVisibility(View.VISIBLE);
            }
            String blogger = agencia.getBlogger();
            if(!blogger.equals("")){
                logoBlogger.setOnClickListener(new OpenWebClickListener(blogger));
                logoBlogger.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anchors the floating button to the bottom-end corner of the map container. The cast requires
     * the button's parent to be a CoordinatorLayout.
     */
    private void setFloatingButton(View view){
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.floatingButton);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        params.setAnchorId(R.id.mapViewContainer);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        fab.setLayoutParams(params);
    }
}
