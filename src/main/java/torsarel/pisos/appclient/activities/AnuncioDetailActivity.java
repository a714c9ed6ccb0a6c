/*
 * Shows the full detail of one property listing that arrives as JSON in the "anuncio" extra.
 * onCreate decodes it with Gson, sizes a photo ViewPager to a 4:3 box across the screen width, and
 * fills the page with translated headings. The page holds a row per characteristic, with energy
 * ones in their own section that is hidden when empty, plus the rooms, baths and area summary, the
 * price and the location. The call button opens the dialer with the agency phone; the contact
 * button opens AnuncioContactoFormActivity with the listing id; tapping the location block opens
 * MapsDetailAnuncioActivity with the location JSON and title. The inner pager adapter and the
 * SwipeFragment arrow callback share mViewPager and mNumTotalImg to move between photos with
 * wraparound.
 */
package torsarel.pisos.appclient.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.fragments.SwipeFragment;
import torsarel.pisos.appclient.models.Agencia;
import torsarel.pisos.appclient.models.Anuncio;
import torsarel.pisos.appclient.models.Caracteristica;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.API;
import torsarel.pisos.appclient.utils.AnuncioDetalleItem;
import torsarel.pisos.appclient.utils.CenteredIconButton;
import torsarel.pisos.appclient.utils.Utils;

import java.util.ArrayList;

public class AnuncioDetailActivity extends AppCompatActivity implements SwipeFragment.OnClickArrowListener {
    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = getClass().getName();
    private Anuncio mAnuncio;
    private ImageLoader mImageLoader;
    private static final String ARG_ANUNCIO = "anuncio";
    /**
     * Photo count, set once by the TabsPagerAdapter constructor and used by onArrowClick to wrap
     * around.
     */
    private Integer mNumTotalImg;
    /**
     * Last position passed to getItem; the pager can request neighbouring pages ahead, so this is
     * not necessarily the visible page.
     */
    private Integer mNumActualImg;
    private ViewPager mViewPager;

    private TabsPagerAdapter mAdapter;
    private Translation mTranslation;
    private FloatingActionMenu fabMenuInfo;
    private Tracker mTracker;
    private String mTitle;
    private String mAnuncioStr;
    private final String mScreenNameAnalytics = "Detalle Anuncio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anuncio_detail);

        //Obtain the shared Tracker instance.
        PisosAnalyticsApplication application = (PisosAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Bundle extras = getIntent().getExtras();
        mAnuncioStr = extras.getString(ARG_ANUNCIO);
        // Every section filled in below reads from this decoded object, so it must be set before
        // the adapter is built, because the adapter constructor calls getCount on it.
        mAnuncio = new Gson().fromJson(mAnuncioStr, Anuncio.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //Cambiar color al back del toolbar
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_button).mutate();
        // SRC_IN keeps the arrow's outline and replaces its colour with boton_color.
        upArrow.setColorFilter(getResources().getColor(R.color.boton_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(upArrow);

        // The navigation icon goes through onBackPressed, so it behaves exactly like the system
        // back key.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        try {
            // mTranslation is set only inside this try; the section headings below call it without
            // a guard.
            mTranslation = Translation.getInstance();
            mTitle = mAnuncio.getTitleAnuncio();
            setTitle(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Establecer tamaño image viewpager
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        mViewPager = (ViewPager) findViewById(R.id.ad_detail_viwer_pager);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // The photo box is three quarters of the screen width. Multiplying before dividing keeps
        // integer precision: a width of 1080 gives 768*1080/1024 = 810. The params are changed in
        // place before the first layout pass, so the new height takes effect then.
        params.height = 768 * width / 1024; // es un 4:3

        FragmentManager fm = getSupportFragmentManager();
        // Building the adapter also fetches the shared image loader and records the photo count.
        mAdapter = new TabsPagerAdapter(fm);
        mViewPager.setAdapter(mAdapter);

        // Layouts linear, aqui añadiremos datos por detail
        LinearLayout caracteristicasLayout = (LinearLayout) findViewById(R.id.layout_anuncio_caracteristicas);
        LinearLayout caracteristicasEnergeticasLayout = (LinearLayout) findViewById(R.id.layout_anuncio_caracteristicas_energeticas);
        View dividerCaracteristicasEnergeticas = findViewById(R.id.dividerTituloCaracteristicasEnergeticas);

        //DESCRIPCION
        TextView txtTituloCaracteristicas = (TextView) findViewById(R.id.txtTituloCaracteristicas);
        TextView txtTituloCaracteristicasEnergeticas = (TextView) findViewById(R.id.txtTituloCaracteristicasEnergeticas);
        TextView txtTituloDescripcion = (TextView) findViewById(R.id.txtTituloDescripcion);
        TextView txtContentDescripcion = (TextView) findViewById(R.id.txtContentDescripcion);
        //INFO
        TextView txtHabs = (TextView) findViewById(R.id.txtHabs);
        TextView txtBanos = (TextView) findViewById(R.id.txtBanos);
        TextView txtMetros = (TextView) findViewById(R.id.txtMetros);
        TextView txtPrecioInmueble = (TextView) findViewById(R.id.txtPrecioInmueble);
        //LOCALIZACION
        TextView txtLocalizacion = (TextView) findViewById(R.id.txtLocalizacion);
        TextView txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        TextView txtDireccionContent = (TextView) findViewById(R.id.txtDireccionContent);
        TextView txtZona = (TextView) findViewById(R.id.txtZona);
        TextView txtZonaContent = (TextView) findViewById(R.id.txtZonaContent);
        TextView txtZonaMasDetalle = (TextView) findViewById(R.id.txtZonaMasDetalle);
        TextView txtZonaMasDetalleContent = (TextView) findViewById(R.id.txtZonaMasDetalleContent);
        TextView txtLocalizacionVerMapa = (TextView) findViewById(R.id.txtLocalizacionVerMapa);
        RelativeLayout relativeLayoutLocalizacion = (RelativeLayout) findViewById(R.id.relativeLayoutLocalizacion);
        //BUTTONS
        CenteredIconButton buttonTelefono = (CenteredIconButton) findViewById(R.id.buttonTelefono);
        CenteredIconButton buttonContacto = (CenteredIconButton) findViewById(R.id.buttonContacto);

        //Boton Telefono
        Drawable iconTelefono = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_black_24dp, null);
        // mutate() keeps this tint from changing the same phone icon elsewhere in the app.
        iconTelefono.mutate();
        iconTelefono.setColorFilter(getResources().getColor(R.color.texto_color_boton), PorterDuff.Mode.SRC_ATOP);

        buttonTelefono.setCompoundDrawablesRelativeWithIntrinsicBounds(iconTelefono, null, null, null);
        // Any exception in the translation or the agency lookup leaves the call button without a
        // click listener; the error is only printed.
        try {
            buttonTelefono.setText(Translation.getInstance().get("llamar"));

            String phone = Agencia.getInstance().getTelefono();
            // The listener strips the phone text down to the part before any slash when it is
            // constructed.
            PhoneClickListener phoneListener = new PhoneClickListener(phone);
            buttonTelefono.setOnClickListener(phoneListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Boton Contacto
        Drawable iconContacto = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_contacto, null);
        iconContacto.mutate();
        iconContacto.setColorFilter(getResources().getColor(R.color.texto_color_boton), PorterDuff.Mode.SRC_ATOP);
        buttonContacto.setCompoundDrawablesRelativeWithIntrinsicBounds(iconContacto, null, null, null);

        buttonContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // here we pass value into intent
                Intent intent = new Intent(v.getContext(), AnuncioContactoFormActivity.class);
                // Sends the listing id under the "anuncioID" key that AnuncioContactoFormActivity
                // reads.
                intent.putExtra("anuncioID", mAnuncio.getID());
                startActivity(intent);
            }
        });
        try {
            buttonContacto.setText(Translation.getInstance().get("contactar"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        txtTituloCaracteristicas.setText(mTranslation.get("caracteristicas"));
        ArrayList<Caracteristica> caracteristicas = mAnuncio.getCaracteristicasNoEnergeticas();
        // Adds one row per non-energy characteristic, each followed by an inflated divider.
        for (int i = 0; i < caracteristicas.size(); i++) {


            final AnuncioDetalleItem anuncioItem;
            String nombre = caracteristicas.get(i).getName();
            String value = caracteristicas.get(i).getValue();

            // The three area fields get a character range covering their last character. For "120
            // m2", start is 5 and end is 6, covering the final "2". Other fields get no range.
            if (nombre.equals("SuperficieTotal") || nombre.equals("SuperficieSolar") || nombre.equals("SuperficieUtil")) {

                anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, true, value.length() - 1, value.length(), null, null);
            } else {
                anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, false, null, null, null, null);
            }
            caracteristicasLayout.addView(anuncioItem);
            LayoutInflater inflater = LayoutInflater.from(AnuncioDetailActivity.this);
            // Inflating with a null parent ignores the layout root's params, so addView gives the
            // divider default LinearLayout params.
            View divider = inflater.inflate(R.layout.view_divider, null);
            caracteristicasLayout.addView(divider);
        }
        ArrayList<Caracteristica> caracteristicasE = mAnuncio.getCaracteristicasEnergeticas();

        // The energy section is filled only when the list is non-empty; otherwise its heading and
        // divider are set to GONE and take no space.
        if (caracteristicasE.size() != 0) {
            txtTituloCaracteristicasEnergeticas.setText(mTranslation.get("certificacion_energetica"));
            for (int i = 0; i < caracteristicasE.size(); i++) {
                final AnuncioDetalleItem anuncioItem;
                String nombre = caracteristicasE.get(i).getName();
                String value = caracteristicasE.get(i).getValue();

                if (nombre.equals("EnergiaConsumoValor")) {

                    // A value that is only the unit with no number in front is shown as "-"
                    // without any range.
                    if (value.equals(" kwh/m2")) {
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), "-", false, null, null, null, null);
                    } else if (value.equals("-")) {
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, false, null, null, null, null);
                    } else {
                        // A numeric consumption value gets the same last-character range as the
                        // areas.
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, true, value.length() - 1, value.length(), null, null);
                    }

                } else if (nombre.equals("EnergiaEmisionesValor")) {
                    if (value.equals(" Kg CO2/m2")) {
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), "-", false, null, null, null, null);
                    } else if (value.equals("-")) {
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, false, null, null, null, null);
                    } else {
                        // Emission values get two ranges. For "12 Kg CO2/m2" (length 12), the
                        // first range is 11 to 12, the final "2", and the second is 8 to 9, the
                        // "2" of CO2.
                        anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, true, value.length() - 1, value.length(), value.length() - 4, value.length() - 3);
                    }
                } else {

                    anuncioItem = new AnuncioDetalleItem(AnuncioDetailActivity.this, mTranslation.get(nombre), value, false, null, null, null, null);

                }
                caracteristicasEnergeticasLayout.addView(anuncioItem);
                LayoutInflater inflater = LayoutInflater.from(AnuncioDetailActivity.this);
                View divider = inflater.inflate(R.layout.view_divider, null);
                caracteristicasEnergeticasLayout.addView(divider);
            }
        } else {

            txtTituloCaracteristicasEnergeticas.setVisibility(View.GONE);
            dividerCaracteristicasEnergeticas.setVisibility(View.GONE);


        }

        txtTituloDescripcion.setText(mTranslation.get("descripcion"));
        txtContentDescripcion.setText(mAnuncio.getDescripcion());

        // A null lookup means the listing has no such characteristic; INVISIBLE, unlike GONE,
        // keeps the view's space so the other counters stay in place.
        String stringHabitaciones = mAnuncio.findValueInCaracteristicasByName("NumHabitaciones");
        if (stringHabitaciones == null) {
            txtHabs.setVisibility(View.INVISIBLE);
        } else {
            txtHabs.setText(stringHabitaciones);
        }

        String stringBanos = mAnuncio.findValueInCaracteristicasByName("NumBanos");
        if (stringBanos == null) {
            txtBanos.setVisibility(View.INVISIBLE);
        } else {
            txtBanos.setText(stringBanos);
        }

        String stringSuperficie = mAnuncio.findValueInCaracteristicasByName("SuperficieTotal");
        if (stringSuperficie == null) {
            txtMetros.setVisibility(View.INVISIBLE);
        } else {
            // Passes the same last-character range used for the area rows to
            // Utils.formatTextSuperIndice.
            txtMetros.setText(Utils.formatTextSuperIndice(stringSuperficie, stringSuperficie.length() - 1, stringSuperficie.length()));
        }

        txtPrecioInmueble.setText(mAnuncio.getPrecioFormatted());

        txtLocalizacion.setText(mTranslation.get("localizacion"));
        txtDireccion.setText(mTranslation.get("direccion"));
        txtDireccionContent.setText(mAnuncio.getUbicacion().getDireccion());
        txtZona.setText(mTranslation.get("zona"));
        txtZonaContent.setText(mAnuncio.getUbicacion().getNombreZona());
        // The "see map" label is followed by a space and the greaterThan string resource.
        txtLocalizacionVerMapa.setText(mTranslation.get("ver_mapa") + " " + getResources().getString(R.string.greaterThan));

        // If either zone-detail getter throws, both text views may keep their layout defaults, and
        // the error is only printed.
        try {
            txtZonaMasDetalle.setText(mAnuncio.getZonaMasDetalleTitle());
            txtZonaMasDetalleContent.setText(mAnuncio.getZonaMasDetalleContent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        relativeLayoutLocalizacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // here we pass value into intent
                Intent intent = new Intent(v.getContext(), MapsDetailAnuncioActivity.class);
                // The location is serialized back to JSON so it can travel in the intent; the
                // title goes alongside it for the map screen.
                intent.putExtra("ubicacion", new Gson().toJson(mAnuncio.getUbicacion()));
                intent.putExtra("title", mTitle);
                startActivity(intent);
            }
        });


    }


    @Override
    public void onArrowClick(String arrow, Integer numItem) {
        Log.d(TAG, "ArrowClick " + arrow);
        if (arrow.equals("right")) {
            if ((numItem + 1) == mNumTotalImg) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(numItem + 1);
            }
        } else {
            if (numItem == 0) {
                mViewPager.setCurrentItem(mNumTotalImg); //Last fragment position
            } else {
                mViewPager.setCurrentItem(numItem - 1);
            }
        }
    }

    /**
     * Non-static inner class, so it can read mAnuncio and write the activity's mImageLoader and
     * mNumTotalImg.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            mImageLoader = API.getInstance(AnuncioDetailActivity.this).getImageLoader();
            // getCount here reads mAnuncio's photo list, so mAnuncio must already be decoded.
            mNumTotalImg = this.getCount();
        }

        @Override
        public Fragment getItem(int pos) {
            String pathFoto = "";
            try {
                // Uses the second path (index 1) of the photo at this position; if that lookup
                // throws, an empty path is passed and the error is printed.
                pathFoto = mAnuncio.getFotos().get(pos).getRutas().get(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNumActualImg = pos;
            // Each page receives its own index and the total so its arrows can call back into
            // onArrowClick with the right position.
            return SwipeFragment.newInstance(pathFoto, mNumActualImg, mNumTotalImg);

        }

        @Override
        public int getCount() {
            // One page per photo; the count follows the listing's photo list.
            return mAnuncio.getFotos().size();
        }

    }

    /**
     * Opens the dialer with the phone number, or shows a Snackbar when the device reports no
     * telephony feature.
     */
    public class PhoneClickListener implements View.OnClickListener {
        String phone;

        public PhoneClickListener(String phone) {
            // The number is trimmed once here, not on each click.
            this.phone = getPhoneFormatted(phone);
        }

        @Override
        public void onClick(View v) {

            if (isTelephonyEnabled()) {
                // ACTION_DIAL only fills in the dialer; the user still presses call, so no call
                // permission is used.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            } else {

                // The Snackbar is attached to the window's content view; its "Action" button has a
                // null listener and so does nothing beyond the default behaviour.
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getResources().getString(R.string.error_message_phone), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
        }

        /**
         * Keeps only the part before the first slash, trimmed. For example, "111 / 222" becomes
         * "111"; text with no slash is returned unchanged.
         */
        private String getPhoneFormatted(String phone) {
            String newPhone = phone;
            if (phone.contains("/")) {
                int posSlash = phone.indexOf("/");
                newPhone = phone.substring(0, posSlash).trim();
            }
            return newPhone;
        }

        private boolean isTelephonyEnabled() {
            boolean blnContinue = false;

            // FEATURE_TELEPHONY reports only that the device can do telephony, not that a SIM or
            // network is present.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                //este dispositivo tiene la CAPACIDAD de telefonía (no significa que el socket y el chip estén presentes)
                blnContinue = true;

            }

            return blnContinue;
        }

    }

    /**
     * Builds the menu icon's toggle animation. The icon shrinks from 1.0 to 0.2 on both axes over
     * 50 ms, then grows back over 150 ms. At the start of the grow phase it swaps to
     * ic_vector_info if the menu is open, else to ic_vector_close.
     */
    private void createCustomAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenuInfo.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenuInfo.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenuInfo.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenuInfo.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenuInfo.getMenuIconView().setImageResource(fabMenuInfo.isOpened()
                        ? R.drawable.ic_vector_info : R.drawable.ic_vector_close);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts only after scaleOutX ends; both shrink animators run together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Tension 2 makes the grow phase pass beyond scale 1.0 briefly before settling.
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenuInfo.setIconToggleAnimatorSet(set);
    }

    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Reports the screen name to Firebase Analytics on every resume, before super.onResume.
        PisosAnalyticsApplication.sendScreenName(this, mScreenNameAnalytics);
        super.onResume();
    }
}
