/*
 * Hosts a navigation drawer whose sections come from JSON passed in the launching intent, and
 * shows one section fragment at a time in a single frame. The intent strings go through parseData
 * into the Agencia and Translation singletons and into mAgenciaMenu. createMenu then turns the
 * known entries into drawer items whose ids are positions in that list, and
 * onNavigationItemSelected uses the same id to index mIdentificadorMenuTipoMenu and the fragments
 * cache. A GoogleApiClient connected in onStart drives an optional location flow: a switch in
 * HomeFragment or the filter dialog leads through the permission request, a settings check and
 * fused updates into mLastUserLocation, while a polling task waits for a first fix before
 * AnuncioFragment opens with coordinates. onSaveInstanceState and onRestoreInstanceState carry the
 * strings, filters, location and selection across recreation, and the restore calls createActivity
 * a second time to rebuild the drawer on the saved section.
 */
package torsarel.pisos.appclient.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import torsarel.pisos.R;
import torsarel.pisos.appclient.fragments.AnuncioFragment;
import torsarel.pisos.appclient.fragments.BrowserFragment;
import torsarel.pisos.appclient.fragments.CaptacionFragment;
import torsarel.pisos.appclient.fragments.ConfiguracionFragment;
import torsarel.pisos.appclient.fragments.ConfiguracionIdiomaFragment;
import torsarel.pisos.appclient.fragments.ContactoFragment;
import torsarel.pisos.appclient.fragments.ExitAppDialogFragment;
import torsarel.pisos.appclient.fragments.FilterDialogFragment;
import torsarel.pisos.appclient.fragments.HomeFragment;
import torsarel.pisos.appclient.fragments.MapsFragment;
import torsarel.pisos.appclient.fragments.ProgressDialogFragment;
import torsarel.pisos.appclient.fragments.VersionFragment;
import torsarel.pisos.appclient.interfaces.OnFragmentInteractionListener;
import torsarel.pisos.appclient.models.Agencia;
import torsarel.pisos.appclient.models.Anuncio;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.Url;
import torsarel.pisos.appclient.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnFragmentInteractionListener, HomeFragment.OnFragmentHomeInteractionListener,
        FilterDialogFragment.onFilterDialogInteractionListener, ConfiguracionFragment.OnListFragmentInteractionListener,
        ConfiguracionIdiomaFragment.OnItemIdiomaClickListListener, LocationListener,
        AnuncioFragment.OnListFragmentInteractionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables
        // referenced from resources resolve through the compat layer for every screen of this
        // activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }
    public final static String TAG = "MenuActivity";
    /**
     * Drawer item id of the section last shown, which is also its index into fragments and
     * mIdentificadorMenuTipoMenu; -1 means nothing shown yet. parseData only reads the intent
     * while it is -1, and createMenu uses it to pick which item to open automatically.
     */
    private int mLastFragmentSelected = -1;
    /**
     * Item id that onCreateOptionsMenu gives the translated configuration entry;
     * onOptionsItemSelected switches on it.
     */
    private final int CONFIGURACION_MENU_ITEM = 0;
    /**
     * Request code shared by the runtime permission request, the Play Services error dialog and
     * the location-settings resolution, so onRequestPermissionsResult and the REQUEST_LOCATION
     * branch of onActivityResult handle all three.
     */
    private final int REQUEST_LOCATION = 1;
    /**
     * onActivityResult hands results with this code to the fragment in slot mLastFragmentSelected,
     * cast to CaptacionFragment, so that slot must hold one when such a result arrives.
     */
    public static final int REQUEST_TIPOS_INMUEBLE = 2;
    /**
     * Passed to startResolutionForResult in onConnectionFailed; onActivityResult has no case for
     * it, so its result only goes through the LocationSettingsStates parse.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    /**
     * Maps a menu tipo to the identifier string (for example "home" or "buscador") that chooses
     * the fragment class, names its fragment tag and selects the options menu. Values are read
     * through toString because the map is raw.
     */
    private LinkedHashMap mMenuIdentifier;

    /**
     * One map per drawer entry for the current language, read by the keys "tipo" and "titulo".
     * createMenu replaces it with the filtered copy, so positions here match drawer item ids.
     */
    private ArrayList<Map<String, String>> mAgenciaMenu = new ArrayList<>();
    /**
     * Tipos of the filtered agency menu, in its order, so a drawer item id indexes it. Entries
     * left out of the drawer keep their place.
     */
    private ArrayList<String> mIdentificadorMenuTipoMenu;
    /**
     * Per-section fragment cache indexed by drawer item id. It is sized from mAgenciaMenu before
     * createMenu filters it, so it has at least one slot per kept entry. It must exist before
     * createMenu runs, because createMenu can call onNavigationItemSelected, which writes into it.
     */
    private Fragment[] fragments;

    /**
     * Raw JSON extras from the intent, kept so onSaveInstanceState can store them unchanged.
     */
    private String mAgenciaStr;
    private String mConfiguracionStr;
    private String mMenuStr;
    /**
     * Filter values handed to AnuncioFragment. This class writes the keys "Radio", "Latitud" and
     * "Longitud"; any other keys come from FilterDialogFragment. It is null until a filter is
     * applied or a located search starts.
     */
    private LinkedHashMap<String, String> mFiltersAnuncios;
    /**
     * Search radius put into "Radio" by gotoAnuncios; it starts at 5 and doFilterClick overwrites
     * it with the dialog's "Radio" value, so "12" becomes 12.
     */
    private Integer mDistanceBetweenLocationUser = 5;
    /**
     * State of the location switch. It is a Boolean, so readers check it for null before unboxing.
     */
    private Boolean mLocalizationActive = false;
    /**
     * Written on the main thread by location callbacks and read in a loop by
     * waitUntilLocationReceived on a background thread; volatile makes each new fix visible to
     * that loop.
     */
    private volatile Location mLastUserLocation;
    /**
     * True once the user has turned location on and Play Services is usable; onResume and onPause
     * start and stop fused updates on it, and turning the switch off clears it.
     */
    private boolean mRequestingLocationUpdates = false;

    /**
     * "home" or "dialog": which switch last changed the location state, so
     * userCancelledLocalization knows which switch to reset.
     */
    private String mSourceFragmentSwitch;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Fused-location timings in milliseconds: a 10000 ms preferred interval, 5000 ms fastest, and
     * a 10 metre minimum move between updates.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FASTEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;
    /**
     * Built once by createLocationRequest and shared by the settings check and every request for
     * updates; it stays null when Play Services was unavailable at creation.
     */
    private LocationRequest mLocationRequest;
    /**
     * The wait for a first fix, if one runs; userCancelledLocalization cancels it.
     */
    private waitUntilLocationReceived mWaitLocationTask;



    /**
     * Translation payloads cut out of the configuracion JSON and handed to
     * Translation.getInstance.
     */
    private String mTranslationsStr;
    private String mTranslationsWsStr;
    /**
     * Last filter dialog created by showDialog; userCancelledLocalization unchecks its switch when
     * the source was "dialog".
     */
    private FilterDialogFragment mFiltro;
    /**
     * Drawer id of the "buscador" section, recorded whenever that section is created.
     * doFilterClickAndGoAnuncios stores its new fragment in that slot. It stays 0 until the
     * section has been opened once.
     */
    private int mIdMenuFragmentBuscador;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "CREATING ACTIVITY");

        // All setup lives in createActivity so that onRestoreInstanceState can run it a second
        // time with the restored fields.
        createActivity(savedInstanceState);
    }

    private void createActivity(Bundle savedInstanceState) {
        // Steps run in a fixed order: the toolbar before the drawer toggle, the navigation view
        // before its menu, mMenuIdentifier and parseData before the fragments array, and the array
        // before createMenu, which may navigate straight away.
        setContentView(R.layout.activity_menu);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        setNavigation();

        Menu mMenu = mNavigationView.getMenu();
        mMenuIdentifier = Utils.getMap(this.getApplicationContext(), "menu_tipo", "menu_identifier");

        parseData();

        //Parseamos el menu
        fragments = new Fragment[mAgenciaMenu.size()];
        createMenu(mMenu);

        //Cargamos el logo
        Bitmap logoImage = BitmapFactory.decodeFile(String.format("%s%s", getBaseContext().getFilesDir(), "/applogo.png"));
        if (logoImage != null) {
            ImageView iV = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.logoHeaderMenu);
            iV.setImageBitmap(logoImage);
            int currentapiVersion = Build.VERSION.SDK_INT;
            // From Lollipop on, the logo gets a fixed height from nav_header_logo_height and a top
            // margin equal to the status bar height, so it starts below the bar that is drawn over
            // the drawer.
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                //Ajustamos el layout del logo a partir de Lollipop
                LinearLayout.LayoutParams logolyoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        getResources().getDimensionPixelSize(R.dimen.nav_header_logo_height));

                //Teniendo en cuenta el alto del navigation Bar que coloca debajo de la barra de estado
                logolyoutParams.setMargins(0, getStatusBarHeight(), 0, 0);

                iV.setLayoutParams(logolyoutParams);
            }
        }


        // Creamos un cliente de la API de Google
        if (mGoogleApiClient == null && isPlayServicesAvailable()) {
            // Only created when Play Services is available at creation. Otherwise mGoogleApiClient
            // and mLocationRequest stay null, and later location code checks for a null client.
            // The restore pass keeps the client of the first pass, which onStart has connected.
            buildGoogleApiClient();
            createLocationRequest();
        }



    }

    private void setNavigation() {
        setToolBar();
        // The outer container, not the NavigationView itself, receives the tinted background.
        View mNavigationViewCont = (NavigationView) findViewById(R.id.nav_view_cont);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        //Seteamos el background del menu con Alpha
        int color = getResources().getColor(R.color.menu_fondo_color);

        // The background drawable is named by a string resource and resolved by name, so the name
        // must match a drawable in this package.
        String mDrawableName = getResources().getString(R.string.background_menu);
        int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
        Drawable background = ResourcesCompat.getDrawable(getResources(), resID, null);
        background.setColorFilter(Color.argb(170, Color.red(color),
                Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_ATOP);
        mNavigationViewCont.setBackground(background);

        //Ocultamos o mostramos el logo de pisos
        try {
            // When the configuration flag is "0" the logo is made INVISIBLE, which keeps its space
            // in the header; an exception from the configuration is printed and leaves the logo
            // shown.
            if (Configuracion.getInstance().getOcultarLogoPisos().equals("0")) {
                ImageView logoPisos = (ImageView) mNavigationView.findViewById(R.id.logo_pisos);
                logoPisos.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private void getIntentData() {

        // Each extra is null when the launching intent lacks it.
        Intent intent = getIntent();
        mAgenciaStr = intent.getStringExtra("agencia");
        mConfiguracionStr = intent.getStringExtra("configuracion");
        mMenuStr = intent.getStringExtra("menu");
    }

    public void parseData() {
        // Only a fresh selection state reads the intent. After a recreation, onCreate still runs
        // this with -1 on the new instance, while the second createActivity from
        // onRestoreInstanceState skips it once a section was restored and reuses the mAgenciaMenu
        // built in the first pass.
        if (mLastFragmentSelected== -1) {

            //Obtenemos los datos del intent
            getIntentData();
            //Inicializamos el objeto Agencia
            Agencia.getInstance(this.getApplicationContext(), mAgenciaStr);

            //Obtenemos los translations
            try {
                // The configuracion JSON must hold both "translations" and "translationws"; if
                // either is missing the JSONException is logged and Translation is not initialised
                // here.
                JSONObject obj = new JSONObject(mConfiguracionStr);
                mTranslationsStr = obj.get("translations").toString();
                mTranslationsWsStr = obj.get("translationws").toString();
                Translation.getInstance(mTranslationsStr, mTranslationsWsStr);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }


            //Obtenemos toda la informacion del menu
            Type collectionType = new TypeToken<LinkedHashMap<String, String>>() {
            }.getType();
            //Primero del idioma actual
            LinkedHashMap<String, String> menuAllIdiomas = new Gson().fromJson(mMenuStr, collectionType);
            try {
                // If the current language has no entry or parsing fails, mAgenciaMenu keeps its
                // previous value, an empty menu on the first pass.
                String menuIdioma = menuAllIdiomas.get(Configuracion.getInstance().getIdiomaActual());
                Type menuCollectionType = new TypeToken<List<Map<String, String>>>() {
                }.getType();
                //Obtenemos la lista con la informacion del menu para el idioma actual
                mAgenciaMenu = ObjectUtils.defaultIfNull(new Gson().<ArrayList<Map<String, String>>>fromJson(menuIdioma, menuCollectionType), mAgenciaMenu);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void createMenu(Menu mMenu) {
        Log.d(TAG, "Populating Menu");
        // Maps a tipo to the name of its icon drawable; entries without an icon are not added to
        // the drawer but still take their place in mIdentificadorMenuTipoMenu.
        LinkedHashMap<String, String> menuIcons = Utils.getMap(this.getApplicationContext(), "menu_tipo", "menu_icons");
        // Counts only items actually added, so 0 marks the first visible one even when earlier
        // entries were skipped.
        int indexVisible = -1; // contador de los items visibles añadidos al menu
        mIdentificadorMenuTipoMenu = new ArrayList<>();

        //Ponemos en el mAgenciaMenu solo los items del menu con un identificador conocido
        mAgenciaMenu = checkMenuSections(mAgenciaMenu);

        for (int i = 0; i < mAgenciaMenu.size(); i++) {
            Map<String, String> mMenuElement = mAgenciaMenu.get(i);
            String menuTipo = mMenuElement.get("tipo");
            // The title is lowercased, trimmed and then capitalised: "  PISOS EN VENTA " becomes
            // "Pisos en venta".
            String menuTitulo = StringUtils.capitalize(mMenuElement.get("titulo").toLowerCase().trim());
            // The tipo is added before any onNavigationItemSelected call below, because that
            // method looks up the tipo by this item's id.
            mIdentificadorMenuTipoMenu.add(menuTipo);
            if (menuIcons.get(menuTipo) != null) {
                if (menuTitulo != null && menuTitulo.length() > 0) {
                    // Group 1, item id i (position in the filtered list) and order equal to the
                    // current size, so items keep list order and the id links each item to its
                    // tipo and fragment slot.
                    mMenu.add(1, i, mMenu.size(), menuTitulo);
                    indexVisible++;
                    MenuItem mMenuItem = mMenu.getItem(mMenu.size() - 1);

                    // On the first build the first visible item opens; when a selection is
                    // remembered, only the item with that id opens. The two conditions cannot both
                    // be true, so at most one navigation happens per build.
                    if(indexVisible==0 && mLastFragmentSelected==-1){
                        //Si estamos en el primer menu del menu y no tenemos ninguna opción de menu seleccionada, forzamos la navegación a este item automaticamente
                        Log.d(TAG, "AUTONAVIGATING FIRST AVAILIBLE MENU OPTION");
                        onNavigationItemSelected(mMenuItem);
                    }else if(mLastFragmentSelected!=-1 && i == mLastFragmentSelected ){
                        Log.d(TAG, "AUTONAVIGATING LAST USED MENU OPTION");
                        //Si hay una opción de menu seleccionada, forzamos a que se seleccione dicha opción del menu al volver a cargar la actividad
                        onNavigationItemSelected(mMenuItem);
                    }

                    Log.d(TAG, menuIcons.get(menuTipo));
                    // The icon is resolved by drawable name and set after any automatic
                    // navigation.
                    mMenuItem.setIcon(ContextCompat.getDrawable(this,
                            getResources().getIdentifier(menuIcons.get(menuTipo), "drawable", getPackageName())));
                }
            }


        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise HomeFragment asks before exiting, the
        // language, version and legal-text screens pop the back stack to the configuration list,
        // and any other section returns to HomeFragment.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
            if(currentFragment instanceof HomeFragment) {
                showExitDialog();
            }else if(currentFragment instanceof ConfiguracionIdiomaFragment || currentFragment instanceof VersionFragment || currentFragment.getTag().equals("texto_legal")){
                super.onBackPressed();

            }else{
                // The title is taken from the first drawer item.
                setTitle(mNavigationView.getMenu().getItem(0).getTitle().toString());
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                // An existing home fragment found by HomeFragment.TAG is reused, otherwise a new
                // one is made; it is added under "home", the identifier onNavigationItemSelected
                // and userCancelledLocalization also use.
                currentFragment=getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
                if(currentFragment==null) currentFragment = new HomeFragment();
                mFragmentTransaction.replace(R.id.fragment_frame, currentFragment, "home");
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        }
    }

    /**
     * A previous exit dialog is removed in the same transaction before the new one is shown, so
     * two never stack, and the back stack entry lets Back dismiss it.
     */
    void showExitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ExitAppDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ExitAppDialogFragment newFragment = new ExitAppDialogFragment();
        newFragment.show(ft, ExitAppDialogFragment.TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (mLastFragmentSelected != -1 && mMenuIdentifier.get(mIdentificadorMenuTipoMenu.get(mLastFragmentSelected)).toString().equals("buscador")) {
            getMenuInflater().inflate(R.menu.menu_buscador, menu);
        } else {
            menu.add(Menu.NONE, CONFIGURACION_MENU_ITEM, Menu.NONE, Translation.get("configuracion"));
        }


        // Only the first item is tinted. An item added with menu.add has no icon, hence the null
        // check, and mutate keeps the tint off other users of the same drawable.
        Drawable icon = menu.getItem(0).getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.boton_color), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Opens the drawer entry with tipo "conf" as if it had been tapped; -1 means the
            // agency menu has no such entry and nothing happens.
            case CONFIGURACION_MENU_ITEM:
                int menuTipoIndex = getMenuItemIdByMenuTipo("conf");
                if(menuTipoIndex!=-1){
                    mNavigationView.getMenu().getItem(menuTipoIndex).setChecked(true);
                    onNavigationItemSelected(mNavigationView.getMenu().getItem(menuTipoIndex));
                }
                return true;
        }

        // The filter item opens the dialog and then falls through to super, which does not handle
        // this id.
        if (item.getItemId() == R.id.menu_activity_filtrar) {
            Log.d(TAG, "FILTRO");

            showDialog();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is created with the current filters, so it opens on the last choices; any earlier
     * dialog found by tag is removed in the same transaction.
     */
    void showDialog(){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        mFiltro = FilterDialogFragment.newInstance(mFiltersAnuncios);
        mFiltro.show(ft, "dialog");
    }

    /**
     * Called by the dialog with the chosen filters. With a "Radio" value the radius is updated and
     * coordinates are added, either at once from the last fix or after waitUntilLocationReceived
     * gets one; without it the search runs as chosen.
     */
    public void doFilterClick(LinkedHashMap<String, String> filtros) {
        Log.i(FilterDialogFragment.TAG, "Filter click!");
        mFiltersAnuncios=filtros;


        if(mFiltersAnuncios!=null && mFiltersAnuncios.get("Radio")!=null ){
            mDistanceBetweenLocationUser=Integer.parseInt(mFiltersAnuncios.get("Radio"));
            if(mLastUserLocation!=null){
                mFiltersAnuncios.put("Latitud", String.valueOf(mLastUserLocation.getLatitude()));
                mFiltersAnuncios.put("Longitud",String.valueOf(mLastUserLocation.getLongitude()));
                doFilterClickAndGoAnuncios(false);
            }else{
                //Esperamos a recibir una localización
                mWaitLocationTask = new waitUntilLocationReceived("filter");
                mWaitLocationTask.execute();
            }
        }else{
            doFilterClickAndGoAnuncios(false);
        }
    }

    public void doCancelFilterClick() {
        Log.i(FilterDialogFragment.TAG, "Filter cancel click!");
    }

    /**
     * Replaces the "buscador" fragment with a new AnuncioFragment built from mFiltersAnuncios and
     * stores it in the buscador slot. A fragment tagged "buscador" must be present; it is, because
     * the filter item only appears while that section is selected. With anadirUbicacion true,
     * mLastUserLocation must be non-null, which the polling task ensures.
     */
    public void doFilterClickAndGoAnuncios(boolean anadirUbicacion) {

        if(anadirUbicacion){
            mFiltersAnuncios.put("Latitud", String.valueOf(mLastUserLocation.getLatitude()));
            mFiltersAnuncios.put("Longitud",String.valueOf(mLastUserLocation.getLongitude()));
        }

        // Two separate transactions, neither on the back stack, so Back after filtering does not
        // return to the unfiltered list.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("buscador")).commit();

        AnuncioFragment mFragment = AnuncioFragment.newInstance(mFiltersAnuncios);
        fragments[mIdMenuFragmentBuscador] = mFragment;
        mLastFragmentSelected = mIdMenuFragmentBuscador;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, mFragment, "buscador").commit();
    }



    /**
     * The item id indexes mIdentificadorMenuTipoMenu to get the tipo, which mMenuIdentifier turns
     * into the identifier used as fragment tag and to choose the fragment class.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        item.setCheckable(true);
        item.setChecked(true);
        int id = item.getItemId();
        String mTipoFragment = mIdentificadorMenuTipoMenu.get(id);
        String mIdentifier = mMenuIdentifier.get(mTipoFragment).toString();
        setTitle(item.getTitle());

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        //Vemos si el fragment ya está instanciado para utilizar la misma instancia
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mIdentifier);

        /* Como en el caso de las vistas del home y buscardor puede tener filtros en memoria y cosntantemente se estan actualizando
        * los datos, no tenemos en cuenta si ya esta instanciado y siempre lo creamos nuevo */
        if (mIdentifier.equals("home")) {
            fragments[id] = null;
            fragment = null;
        } else if (mIdentifier.equals("buscador")) {
            fragments[id] = null;
            fragment = null;
        }



        if (fragment != null) {
            fragments[id] = fragment;
        }

        if (fragments[id] == null) {
            if (mIdentifier.equals("home")) {
                try {
                    fragments[id] = HomeFragment.newInstance();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (mIdentifier.equals("buscador")) {
                // With location on, the listing starts from mFiltersAnuncios, which gotoAnuncios
                // has just filled with coordinates and radius; otherwise it starts unfiltered.
                if(mLocalizationActive!=null && mLocalizationActive){
                    fragments[id] = AnuncioFragment.newInstance(mFiltersAnuncios);
                }else{
                    fragments[id] = new AnuncioFragment();
                }
                // Recorded for doFilterClickAndGoAnuncios, which writes filtered listings into
                // this slot.
                mIdMenuFragmentBuscador =id;
            } else if (mIdentifier.equals("static1")) {
                try {
                    // Each static page is a BrowserFragment for the URL of its path key in the
                    // current language. If building the URL fails the slot stays null, nothing is
                    // shown, and the drawer still closes.
                    String URL = Url.getURLStatic("static1", Configuracion.getInstance().getIdiomaActual(), this);
                    fragments[id] = BrowserFragment.newInstance(URL, "static1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mIdentifier.equals("contacto")) {
                fragments[id] = new ContactoFragment();
            } else if (mIdentifier.equals("static2")) {
                try {
                    String URL = Url.getURLStatic("static2", Configuracion.getInstance().getIdiomaActual(), this);
                    fragments[id] = BrowserFragment.newInstance(URL, "static2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mIdentifier.equals("static3")) {
                try {
                    String URL = Url.getURLStatic("static3", Configuracion.getInstance().getIdiomaActual(), this);
                    fragments[id] = BrowserFragment.newInstance(URL, "static3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mIdentifier.equals("captacion")) {
                fragments[id] = new CaptacionFragment();
            } else if (mIdentifier.equals("config")) {
                fragments[id] = new ConfiguracionFragment();
            } else if (mIdentifier.equals("donde")) {
                // An identifier not listed here leaves the slot null, so the frame keeps its
                // current content.
                fragments[id] = new MapsFragment();
            }

        } else if (fragments[id] instanceof BrowserFragment) {
            //Actualizamos las URL de el fragmento si ha sido cambiado el idioma
            BrowserFragment mBrowser = (BrowserFragment) fragments[id];
            try {
                String currentIdioma = Configuracion.getInstance().getIdiomaActual();
                if (!mBrowser.getIdiomaURL().equals(currentIdioma)) {
                    String URL = Url.getURLStatic(mBrowser.getURLPath(), currentIdioma, this);
                    fragments[id] = BrowserFragment.newInstance(URL, mBrowser.getURLPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //si habia un Fragment deshabilitado sigue apareciendo si no estaba instanciado...
        if (fragments[id] != null) {
            // The identifier is the tag, so a later findFragmentByTag with it finds this fragment
            // again; each section change is a back stack entry.
            mFragmentTransaction.replace(R.id.fragment_frame, fragments[id], mIdentifier);

            mFragmentTransaction.addToBackStack(null);

            mFragmentTransaction.commit();
            mLastFragmentSelected = id;

            // Rebuilds the toolbar menu for the newly selected section.
            invalidateOptionsMenu();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed whether or not a fragment was shown, and returning true keeps the
        // item displayed as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "SAVING INSTANCE");
        // The raw strings are stored unchanged, and the Configuracion singleton is serialised
        // separately so a language chosen in this session outlives recreation.
        outState.putInt("lastFragmentSelected", mLastFragmentSelected);
        outState.putString("agencia", mAgenciaStr);
        outState.putString("configuracion", mConfiguracionStr);
        outState.putString("menu", mMenuStr);
        try {
            //Usamos esto ya que si por algun motivo se ha cambiado de idioma y recibimos una nueva configuración esta se actualiza para mantenerse
            String mConfiguracion = new GsonBuilder().create().toJson(Configuracion.getInstance());
            outState.putString("configuracionObj", mConfiguracion);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (mFiltersAnuncios != null) {
            // Filters are stored as JSON text and restored through a LinkedHashMap type token,
            // keeping their order.
            outState.putString("dialogFilterOptions", new Gson().toJson(mFiltersAnuncios));
        }
        if (mSourceFragmentSwitch != null) outState.putString("sourceFragmentSwitch", mSourceFragmentSwitch);
            // The radius is stored on every save.
            outState.putInt("distanceBetweenLocationUser", mDistanceBetweenLocationUser);
        if (mLastUserLocation != null)
            outState.putString("lastUserLocation", new Gson().toJson(mLastUserLocation));
        outState.putBoolean("stateLocalization", mLocalizationActive);
        outState.putBoolean("requestingLocationUpdates", mRequestingLocationUpdates);

        super.onSaveInstanceState(outState);
    }

    @Override//get data from bundle
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        Log.d(TAG, "RESTORING INSTANCE");
        // Runs after onStart. Fields are restored first, then createActivity rebuilds the drawer
        // and, through createMenu, reopens the section with the saved id.
        super.onRestoreInstanceState(savedInstanceState);

        //EL SIGUIENTE FRAGMENT QUE CARGAMOS ES EL EL ULTIMO SELECCIONADO
        mLastFragmentSelected = savedInstanceState.getInt("lastFragmentSelected");
        mAgenciaStr = savedInstanceState.getString("agencia");
        mConfiguracionStr = savedInstanceState.getString("configuracion");
        mMenuStr = savedInstanceState.getString("menu");

        if (savedInstanceState.containsKey("dialogFilterOptions")) {
            Type gsonType = new TypeToken<LinkedHashMap<String, String>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            mFiltersAnuncios = gson.fromJson(savedInstanceState.getString("dialogFilterOptions"), gsonType);

        }



        // The serialised singleton, which may carry a newer language, takes precedence; the raw
        // configuracion string is the fallback.
        String mConfiguracionStrTemp = savedInstanceState.getString("configuracionObj");
        if (mConfiguracionStrTemp != null) {
            //Usamos esto ya que si por algun motivo se ha cambiado de idioma y recibimos una nueva configuración esta se actualiza para mantenerse
            Configuracion.getInstance(this.getApplicationContext(), mConfiguracionStrTemp);
        } else {
            Configuracion.getInstance(this.getApplicationContext(), mConfiguracionStr);
        }

        if (savedInstanceState.containsKey("sourceFragmentSwitch"))
            mSourceFragmentSwitch = savedInstanceState.getString("sourceFragmentSwitch");

        // Always present, because onSaveInstanceState stores the radius on every save.
        mDistanceBetweenLocationUser = savedInstanceState.getInt("distanceBetweenLocationUser");

        if (savedInstanceState.containsKey("lastUserLocation")) {
            Gson gson = new GsonBuilder().create();
            mLastUserLocation = gson.fromJson(savedInstanceState.getString("lastUserLocation"), Location.class);
        }

        mLocalizationActive = savedInstanceState.getBoolean("stateLocalization");

        mRequestingLocationUpdates = savedInstanceState.getBoolean("requestingLocationUpdates");


        // Second setup pass; parseData skips itself here unless the saved selection was -1.
        createActivity(savedInstanceState);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(String mOption) {
        System.out.println("FRAGMENT CONFIGURACION INTERACTION" + " " + mOption);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment mFragment;
        String mTag = null;
        String mTitle = null;
        if (mOption.equals(Translation.get("idioma"))) {
            mFragment = new ConfiguracionIdiomaFragment();
            mTag = ConfiguracionIdiomaFragment.TAG;
            mTitle = Translation.get("idioma");
        } else if (mOption.equals(Translation.get("version"))) {
            mFragment = new VersionFragment();
            mTag = VersionFragment.TAG;
            mTitle = Translation.get("version");
        } else {
            // If building the legal URL throws, a plain empty Fragment is shown under the same tag
            // and title.
            mFragment = new Fragment();
            mTag = "texto_legal";
            mTitle = Translation.get("componente_contacto_web_aviso_legal");
            try {
                mFragment = BrowserFragment.newInstance(Url.getURLTextoLegal(Configuracion.getInstance().getIdiomaActual()), "Texto Legal");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        mFragmentTransaction.replace(R.id.fragment_frame, mFragment, mTag);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
        setTitle(mTitle);

        // Puts a back arrow in the toolbar that pops the back stack to the configuration list.
        addBackButton();

    }

    @Override
    public void onItemIdiomaClickListListener(String idioma) {
        System.out.println("FRAGMENT IDIOMA INTERACTION" + " " + idioma);
        try {
            Configuracion.getInstance().setIdiomaActual(idioma);
            restartActivity();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void restartActivity() {
        recreate();
    }

    @Override
    public void onListFragmentInteraction(Anuncio anuncio) {
        Log.d(TAG, "INTERACTION LIST ANUNCIO");
        String anuncioData = new GsonBuilder().create().toJson(anuncio);
        Intent mIntent = new Intent(this.getApplication(), AnuncioDetailActivity.class);
        mIntent.putExtra("anuncio", anuncioData);
        startActivity(mIntent);

    }

    @Override
    public void onButtonHomeFragmentClick() {

        Boolean localizacionActivada = false;
        if(mLocalizationActive!=null && mLocalizationActive) {
            if (this.checkPlayServices()) {
                localizacionActivada = true;
                if (mLastUserLocation == null) {
                    //Esperamos a recibir una localización
                    mWaitLocationTask = new waitUntilLocationReceived("home");
                    mWaitLocationTask.execute();
                } else {
                    //Cargamos el fragment directamente
                    gotoAnuncios(true);
                }
            }

        }
        if (!localizacionActivada) {
        //Cargamos el fragment directamente
        gotoAnuncios(false);
    }
    }

    /**
     * Returns the menu position, not the item id, of the first drawer item whose tipo matches, or
     * -1. Positions and ids differ when entries were skipped for lacking an icon: with tipos
     * ["1","x","conf"] and no icon for "x", the ids are 0 and 2, and "conf" is found at position
     * 1.
     */
    private int getMenuItemIdByMenuTipo(String tipo) {
        Menu menu = mNavigationView.getMenu();
        int mMenuItem = -1;
        int i = 0;
        Boolean finish = false;
        while (!finish && i < menu.size()) {
            if (mIdentificadorMenuTipoMenu.get(menu.getItem(i).getItemId()).equals(tipo)) {
                mMenuItem = i;
                finish = true;
            }
            i++;
        }
        return mMenuItem;
    }

    /**
     * The tinted arrow replaces the drawer toggle icon; mutate keeps the tint on this copy only.
     * Its click calls fragmentBackPressed, not onBackPressed.
     */
    private void addBackButton() {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_button);
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.boton_color), PorterDuff.Mode.SRC_IN);

        mToolbar.setNavigationIcon(drawable);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentBackPressed();
            }
        });

    }

    /**
     * Needs mToolbar set, which createActivity does before setNavigation calls this; syncState
     * draws the toggle to match the drawer's current state.
     */
    public void setToolBar() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

    }

    public void fragmentBackPressed() {
        // Goes straight to the platform back handling, skipping the drawer and HomeFragment
        // routing in this class's onBackPressed.
        super.onBackPressed();
    }

    /**
     * Returns a new list with only the entries whose tipo is a key of Utils.getMapMenuIdentifier,
     * in their original order; an empty input gives an empty list.
     */
    private ArrayList<Map<String, String>> checkMenuSections(ArrayList<Map<String, String>> mMenuListAgencia) {


        ArrayList<Map<String, String>> list = new ArrayList<>();
        LinkedHashMap<String, String> mapMenuIdentifier = Utils.getMapMenuIdentifier();

        // Solo ponemos en pantalla los elementos de los menus que queremos mostrar///
        for (int i = 0; i < mMenuListAgencia.size(); i++) {
            if (mapMenuIdentifier.get(mMenuListAgencia.get(i).get("tipo")) != null) {
                list.add(mMenuListAgencia.get(i));

            }
        }
        return list;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Connecting here leads to onConnected, which resumes the location flow if the switch
            // is on.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Después de conectarse, el uso de servicios de localizacion, puede drenar la bateria, asi que es necesario
        // liberarlo cuando la aplicación deja de desarrollar la localización por primer plano
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Disconnecting in onStop keeps the client connected only between onStart and onStop.
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Una vez conectado fijamos si la localización está activa y empezamos a recibir datos de posición
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity leaves the foreground; onResume requests them again
        // if location is still wanted.
        if (mGoogleApiClient != null && mRequestingLocationUpdates) {
            stopLocationUpdates();
        }
    }

    private boolean checkPlayServices() {
        // Unlike isPlayServicesAvailable, this shows the Play Services error dialog for resolvable
        // errors, with REQUEST_LOCATION as request code; it returns false for any result other
        // than SUCCESS.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
                        REQUEST_LOCATION).show();
            }
            return false;
        }
        return true;
    }

    private boolean isPlayServicesAvailable() {
        // Silent check used at creation: no dialog is shown, only SUCCESS counts.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    protected synchronized void buildGoogleApiClient() {
        // The activity receives both connection callbacks, and only LocationServices.API is added.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        // Uses high-accuracy priority with the interval and displacement values defined above.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Connected to Google LocationServices");
        // After a connect the location flow resumes only when the fine-location permission is
        // already granted and the switch is on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocalizationActive != null && mLocalizationActive) {
                getCurrentLocationSettings();
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reconnected at once.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play Services offers a resolution it is started for result; a SendIntentException
        // is printed and the failure only logged.
        if (connectionResult.hasResolution()) {
            try {
                // Activo el diálogo de resolución de errores
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        } else {
            // Si no tiene una resolución lo mostramos
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fused update replaces mLastUserLocation, which ends any running wait.
        handleNewLocation(location);
    }


    @Override
    public void onChangeStateLocalization(Boolean state) {
        // Called by the HomeFragment switch; the source is recorded first so a later cancel resets
        // that switch.
        mSourceFragmentSwitch = "home";
        handleChangeStateLocalization(state);
    }


    @Override
    public void changeStateLocalizationOnFilter(Boolean state) {
        // Called by the switch in FilterDialogFragment.
        mSourceFragmentSwitch = "dialog";
        handleChangeStateLocalization(state);
    }

    /**
     * Turning location on needs Play Services and a client, or the switch is reset. On Android 6
     * and later a missing fine-location permission is requested and the flow continues in
     * onRequestPermissionsResult; otherwise it goes straight to the settings check. Turning it off
     * stops updates and drops the last fix, so the next search waits for a fresh one.
     */
    private void handleChangeStateLocalization(Boolean state) {
        mLocalizationActive = state;
        if (mLocalizationActive) {
            if (checkPlayServices() && mGoogleApiClient != null) {

                // Set before permission and settings are known, so onResume asks for updates from
                // here on.
                mRequestingLocationUpdates = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        // No tenemos permiso pedimos uno al usuario.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION);
                    } else {
                        getCurrentLocationSettings();
                    }

                } else {
                    getCurrentLocationSettings();
                }

            } else {
                userCancelledLocalization();
            }
        } else {

            if (mRequestingLocationUpdates) {

                mRequestingLocationUpdates = false;
                stopLocationUpdates();
                mLastUserLocation = null;

            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // An interrupted request returns empty arrays, which lands in the denial branch like a
            // refusal.
            if (permissions.length == 1 &&
                    permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission Location OK");
                getCurrentLocationSettings();
            } else {
                Log.d(TAG, "Permission Location Denied");
                userCancelledLocalization();

            }
        }
    }



    /**
     * Checks the device settings against mLocationRequest. SUCCESS reads the last known location
     * and starts updates; RESOLUTION_REQUIRED shows the system dialog, whose answer comes back to
     * onActivityResult under REQUEST_LOCATION; other status codes change nothing.
     */
    protected void getCurrentLocationSettings() {

        // Recuperamos la informacion actual de la configuracion de la localización del dispositivo utilizando las siguientes constantes de localización
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        getLocation();
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Si no esta configurada para usar la Localización, mostramos el diálogo para que la active.
                        try {
                            status.startResolutionForResult(MenuActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // If the dialog cannot be started, location is switched off as if the
                            // user had declined.
                            userCancelledLocalization();
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        Log.d("onActivityResult()", Integer.toString(resultCode));
        try {
            // The returned settings states are not used; the try keeps a failing parse from
            // stopping the routing below.
            LocationSettingsStates.fromIntent(resultIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_TIPOS_INMUEBLE:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        String nombre = resultIntent.getStringExtra("TIPO_INMUEBLE");
                        String id = resultIntent.getStringExtra("TIPO_INMUEBLE_ID");
                        String idPadre = resultIntent.getStringExtra("TIPO_INMUEBLE_FAMILIA_ID");
                        ((CaptacionFragment) fragments[mLastFragmentSelected]).setTipoInmueble(id, nombre, idPadre);
                        break;
                }
                break;
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user enabled location in the settings dialog, so the same steps as a
                        // direct SUCCESS run.
                        getLocation();
                        startLocationUpdates();

                        break;
                    case Activity.RESULT_CANCELED:
                        userCancelledLocalization();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    protected void startLocationUpdates() {
        // On Android 6 and later updates are requested only when both fine and coarse permissions
        // are granted, otherwise nothing happens; earlier versions grant permissions at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        }
    }

    protected void stopLocationUpdates() {
        // Removing updates needs a connected client, so the call is skipped when it is null or
        // disconnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        }

    }

    public Boolean isLocalizationActive() {
        // A null state counts as off.
        return (mLocalizationActive != null) ? mLocalizationActive : false;
    }


    public void userCancelledLocalization() {
        mLocalizationActive=false;
        // No fix is coming, so a search waiting for one is given up.
        if (mWaitLocationTask != null) {
            // Cancelling the task stops the progress dialog through onCancelled and skips
            // onPostExecute, so no search runs.
            mWaitLocationTask.cancel(true);
        }
        if(mSourceFragmentSwitch!=null) {
            switch (mSourceFragmentSwitch) {
                case "home":
                    ((HomeFragment) getSupportFragmentManager().findFragmentByTag(mSourceFragmentSwitch)).setSwitchChecked(false);
                    break;
                case "dialog":
                    if(mFiltro!=null) {
                        mFiltro.setSwitchChecked(false);
                    }
                    break;
            }
        }

    }

    private void handleNewLocation(Location location) {
        Log.i(TAG, String.format("Latitude: %s, longitude: %s", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
        // Stores the fix; the polling loop sees it at its next 500 ms check.
        mLastUserLocation = location;

    }

    /**
     * getLastLocation can return null, in which case mLastUserLocation keeps its value and any
     * wait continues until onLocationChanged delivers a fix. On Android 6 and later both location
     * permissions are required, as in startLocationUpdates.
     */
    private void getLocation() {
        //Intentamos obtener la última localización conocida mediante una llamada síncrona
        Location location = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    mLastUserLocation = location;

                }
            }
        } else {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                mLastUserLocation = location;

            }

        }
    }

    /**
     * With anadirUbicacion true, any earlier filters are replaced by a new map with only the
     * coordinates and the radius, for example "Radio"="5". The drawer item of tipo "1" is then
     * opened as if tapped; when there is none, nothing opens.
     */
    private void gotoAnuncios(Boolean anadirUbicacion) {

        if(anadirUbicacion){
            mFiltersAnuncios = new LinkedHashMap<>();
            mFiltersAnuncios.put("Latitud", String.valueOf(mLastUserLocation.getLatitude()));
            mFiltersAnuncios.put("Longitud",String.valueOf(mLastUserLocation.getLongitude()));
            mFiltersAnuncios.put("Radio",String.valueOf(mDistanceBetweenLocationUser));
        }
        //Buscamos la opción del menu de anuncios y lo pulsamos si es posible
        int menuItemIdByMenuTipo = getMenuItemIdByMenuTipo("1");
        if(menuItemIdByMenuTipo!=-1){
            mNavigationView.getMenu().getItem(menuItemIdByMenuTipo).setChecked(true);
            onNavigationItemSelected(mNavigationView.getMenu().getItem(menuItemIdByMenuTipo));
        }
    }

    /* DIÁLOGO PROGRESS BAR ESPERA */
    void showProgressFragment(String message) {
        // The progress dialog lives in the platform FragmentManager, separate from the support
        // manager that holds the sections.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        // Creamos y lanzamos el diálogo
        ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance(message);
        ft.addToBackStack(null);
        newFragment.show(ft, ProgressDialogFragment.TAG);

    }

    void dismissProgressFragment() {
        // The Handler is created on the main thread, since it is only called from onPostExecute
        // and onCancelled, so the removal runs there one second later.
        Handler handler = new Handler();
        // Retardamos un poco el cierre del cuadro de diálogo de espera
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                android.app.Fragment prev = getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
                if (prev != null) {
                    ft.remove(prev);
                }
                // commitAllowingStateLoss lets the removal go through even if the activity saved
                // its state during the delay.
                ft.commitAllowingStateLoss();
            }
        }, 1000);
    }


    /**
     * Waits for a first fix and then continues the search that asked for it: onPreExecute shows
     * the progress dialog, doInBackground polls mLastUserLocation, and onPostExecute closes the
     * dialog and resumes by source, "home" through gotoAnuncios and "filter" through
     * doFilterClickAndGoAnuncios, both with coordinates.
     */
    private class waitUntilLocationReceived extends AsyncTask<String, Void, String> {
        String mSource;

        public waitUntilLocationReceived(String source) {
            mSource=source;
        }

        @Override
        protected String doInBackground(String... params) {

            // Polls every 500 ms and returns once a location has been set or the task is cancelled.
            while(mLastUserLocation==null && !isCancelled()){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // cancel(true) interrupts the sleep: the wait is over.
                    return null;
                }

            }
            // The return value only marks completion; onPostExecute does not read it.
            return "ok";
        }

        @Override
        protected void onCancelled(String result) {
            // A cancelled wait closes the progress dialog without starting a search.
            dismissProgressFragment();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressFragment();
            if(mSource.equals("home")) {
                gotoAnuncios(true);
            }else if(mSource.equals("filter")){
                doFilterClickAndGoAnuncios(true);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressFragment("Por favor espere mientras obtenemos su posición actual");

        }
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // A null intent is replaced by an empty Intent before it reaches the platform.
        super.startActivityForResult(intent != null ? intent : new Intent(), requestCode);
    }

    /**
     * Looks up the system dimension "status_bar_height" in the android package and returns its
     * size in pixels, or 0 when it is not found; createActivity uses it as the logo's top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
