/*
 * Shows one listing's location on a Google map, with a tinted title and a back arrow. onCreate
 * reads the "ubicacion" extra as Ubicacion JSON through Gson and the "title" extra, then asks for
 * the map asynchronously. onMapReady relies on mUbicacion being set by then. The location's detail
 * level picks the view: neighbourhood only gives zoom 14 with nothing drawn; street only gives
 * zoom 15 with a 500 m circle; any other value gives zoom 15 and a marker whose open info window
 * shows the address. The home arrow finishes the activity.
 */
package torsarel.pisos.appclient.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.models.Ubicacion;

public class MapsDetailAnuncioActivity extends AppCompatActivity implements OnMapReadyCallback {
    private String TAG = getClass().getName();
    private Ubicacion mUbicacion;
    @SuppressWarnings("FieldCanBeLocal")
    private final String mScreenNameAnalytics = "Detalle Anuncio - Mapas";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_detail);

        PisosAnalyticsApplication application = (PisosAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundle = getIntent().getExtras();
        String ubicacionStr = bundle.getString("ubicacion");
        String subTitle = bundle.getString("title");

        // Both extras must be present: a null title makes SpannableString throw, and a null
        // location string leaves mUbicacion null for onMapReady.
        mUbicacion = new Gson().fromJson(ubicacionStr, Ubicacion.class);

        Spannable span = new SpannableString(subTitle);
        // The colour span covers the whole title, from 0 to its length.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_texto_color)), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(span);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.boton_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapActivityDetail);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Latitude and longitude are stored as strings, so non-numeric or missing values make
        // parseDouble throw here.
        LatLng ubicacion = new LatLng(Double.parseDouble(mUbicacion.getLatitud()), Double.parseDouble(mUbicacion.getLongitud()));

        float zoom;
        String nivelDetalle = mUbicacion.getNiveldetalledireccion();

        // The detail level is matched against exact Spanish literals, so any other spelling falls
        // to the marker case; a null value throws.
        if (nivelDetalle.equals("Mostrar sólo barrio")) {
            zoom = 14;
        } else if (nivelDetalle.equals("Mostrar sólo calle")) {
            zoom = 15;
            // The circle radius is in metres, centred on the point, which marks the area without
            // an exact pin.
            map.addCircle(new CircleOptions()
                    .center(ubicacion)
                    .radius(500));
        } else {
            zoom = 15;
            // The adapter is set before the marker is added, so the info window opened below
            // already uses the custom layout.
            map.setInfoWindowAdapter(new PisoInfoWindowAdapter());
            Marker marker = map.addMarker(new MarkerOptions().position(ubicacion));
            marker.showInfoWindow();
        }
        // In every case the camera jumps, without animation, to the point at the chosen zoom.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, zoom));
    }

    public class PisoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_layout, null);

            TextView direccion = (TextView) infoWindowView.findViewById(R.id.info_window_location_address);
            TextView zona = (TextView) infoWindowView.findViewById(R.id.info_window_postal_code_town);

            try {
                // The street number, when present, follows a comma, e.g. address "Gran Vía" and
                // number "12" gives "Gran Vía, 12"; otherwise only the address is shown.
                direccion.setText(mUbicacion.getCalleNumero() != null ? mUbicacion.getDireccion() + ", " + (mUbicacion.getCalleNumero()) : mUbicacion.getDireccion());
                zona.setText(mUbicacion.getNombreZona());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infoWindowView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here keeps the default window frame and fills it with the view from
            // getInfoContents.
            return null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes this screen instead of navigating to a parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
        // The screen view is sent on every resume, including returns from other screens, not only
        // on first creation.
        PisosAnalyticsApplication.sendScreenName(this, mScreenNameAnalytics);
        super.onResume();
    }
}
