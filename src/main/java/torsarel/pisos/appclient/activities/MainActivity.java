/*
 * Splash screen that loads configuration, agency data, one menu per web language and the agency
 * logo, then opens MenuActivity with them. requestToDo counts pending successes: it starts at 3
 * (configuration, agency, logo) and grows by the number of languages once configuration arrives.
 * Each success handler decrements it and calls exit(), which returns early until the count is
 * zero. For example, with two languages: 3, then 2 after configuration, 4 after adding the
 * languages, and 3, 2, 1, 0 as agency, logo and both menus arrive. The error handlers for
 * configuration, agency and menu only show a message and do not decrement, so exit never proceeds
 * after one of them.
 */
package torsarel.pisos.appclient.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.utils.API;
import torsarel.pisos.appclient.utils.Loads;
import torsarel.pisos.appclient.utils.Url;
import torsarel.pisos.appclient.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
  public static final String TAG = MainActivity.class.getSimpleName();
  /**
   * Raw JSON strings from the configuration and agency responses, forwarded unchanged as extras;
   * mPermisoAPP is the agency's PermisoApp value as text.
   */
  private String mMenuStr,mConfiguracionStr, mAgenciaStr,mPermisoAPP;
  private String[] mCodigosPais=null;
  /**
   * Maps each language code to its menu JSON array text, kept in the order the responses arrive.
   */
  private LinkedHashMap<String, String> mMapMenuLang;
  @SuppressWarnings("FieldCanBeLocal")
  private final String mScreenNameAnalytics="LaunchScreen";
  private Tracker mTracker;
  /**
   * Number of successful responses still awaited before exit() may navigate.
   */
  private int requestToDo = 3;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Crash reporting is started first, so failures during the loads below are captured.
    Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

    PisosAnalyticsApplication application= (PisosAnalyticsApplication) getApplication();
    mTracker = application.getDefaultTracker();

    setContentView(R.layout.activity_main);
    mMapMenuLang =  new LinkedHashMap<>();
    /*Set recursos*/
    Utils.setResources(getResources());
    // Utils and Url receive the resources and app mode here, before any load is started.
    Url.getInstance();
    Url.setResources(getResources());
    Url.setmAppMode(getResources().getString(R.string.app_mode));

  /*Carga config*/
    Loads.loadConfiguracion(MainActivity.this,
            new ConfiguracionResponseCallback(),TAG);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  private void exit() {
    // Every success handler calls this, so all but the last call return here.
    if (requestToDo!=0) return;
    RelativeLayout rll= (RelativeLayout) findViewById(R.id.relativeLayoutHome);
    final ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.progressBarMainActivity);

    rll.removeView(mProgressBar);
    Intent intent = new Intent(getApplicationContext(), MenuActivity.class);

    // A PermisoApp value of "false", including the fallback used when it can't be read, blocks
    // navigation and shows the permission error instead.
    if(mPermisoAPP.equals("false"))
     Snackbar.make(rll, getResources().getString(R.string.error_permiso_app),
             Snackbar.LENGTH_LONG).setAction("Action", null).show();

    else if((mConfiguracionStr == null) || (mAgenciaStr == null) ||(mMapMenuLang == null)) {
      Snackbar.make(rll, getResources().getString(R.string.error_message_connection),
          Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
    else {

      intent.putExtra("configuracion", mConfiguracionStr);
      intent.putExtra("agencia", mAgenciaStr);
      // Gson turns the language map into one JSON object of code to menu text for the extra.
      mMenuStr = new GsonBuilder().create().toJson(mMapMenuLang);
      intent.putExtra("menu", mMenuStr);

      startActivity(intent);

    }
  }

  private void sendScreenName(){
    Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
    mTracker.setScreenName(mScreenNameAnalytics);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onResume(){
    Log.i(TAG, "onResume");
    PisosAnalyticsApplication.sendScreenName(this, mScreenNameAnalytics);
    super.onResume();
  }


/*****************************************************************************************/
/******************************** Response Callbacks *************************************/
/*****************************************************************************************/



  private class ConfiguracionResponseCallback extends ResponseCallbackInterface {

    @Override
    public void onResponse(Object object) {
      Log.d(TAG, "CONFIGURACION LOADED");
      // The count drops before the language menus are added, so the exit() call below still sees
      // the agency and logo pending and returns.
      requestToDo--;
      JSONObject result = (JSONObject) object;
      Log.d(TAG, result.toString());
      // The configuration singleton is built from this response and supplies the language codes
      // below.
      Configuracion mConfiguracion = Configuracion.getInstance(getApplicationContext(), result.toString());
      mConfiguracionStr = result.toString();
      Log.d(TAG, mConfiguracionStr.toString());
      exit();
      /*Carga datos agencia*/
      Loads.loadAgencia(getApplicationContext(),
              new AgenciaResponseCallback(), TAG);

      mCodigosPais=mConfiguracion.getIdiomas_web();

      if (mCodigosPais!=null) {
        // The count is raised before any menu request starts, so a fast menu response cannot bring
        // it to zero too early.
        requestToDo+=mCodigosPais.length;
        for (int i = 0; i < mCodigosPais.length; i++)
          Loads.loadMenu(getApplicationContext(),
                  new MenuResponseCallback(mCodigosPais[i]), mCodigosPais[i], TAG);
      }
      try {
        API.getInstance(MainActivity.this).getImageLoader().get(Url.getURLogoAgencia(), new LogoAgenciaImageLoader());
      }
      catch(Exception e) {
        Log.d(TAG, e.getMessage());
      }

    }

    ;

    @Override
    public void onErrorResponse(VolleyError error) {
      Log.d(TAG, "FAIL CONFIGURACION LOADED");
      RelativeLayout rll = (RelativeLayout) findViewById(R.id.relativeLayoutHome);
      Snackbar.make(rll, getResources().getString(R.string.error_message_connection),
              Snackbar.LENGTH_LONG).setAction("Action", null).show();
      Log.e(TAG, "onErrorResponse.ResponseCallback.MainActivity Configuracion -> "+ error.getMessage());
    }

  };


  private class AgenciaResponseCallback extends ResponseCallbackInterface {

    @Override
    public void onResponse(Object object) {
      Log.d(TAG, "AGENCIA LOADED");
      requestToDo--;
      JSONObject result = (JSONObject) object;
      try {
        JSONObject contrato=result.getJSONObject("Contrato");
        // A missing Contrato object or PermisoApp key falls to the catch, which stores "false".
        mPermisoAPP = contrato.get("PermisoApp").toString(); 
      } catch (JSONException e) {
        e.printStackTrace();
        mPermisoAPP="false";
      }
      Log.d(TAG, result.toString());
      mAgenciaStr = result.toString();
      exit();

    }

    ;

    @Override
    public void onErrorResponse(VolleyError error) {
      Log.d(TAG, "FAIL AGENCIA LOADED");
      RelativeLayout rll = (RelativeLayout) findViewById(R.id.relativeLayoutHome);
      Snackbar.make(rll, getResources().getString(R.string.error_message_connection),
              Snackbar.LENGTH_LONG).setAction("Action", null).show();
      Log.e(TAG, "onErrorResponse.ResponseCallback.MainActivity Agencia -> "+ error.getMessage());
    }

  };


  private class LogoAgenciaImageLoader implements ImageLoader.ImageListener{

    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
      try {
        Bitmap icon = imageContainer.getBitmap();
        // A null bitmap returns without counting or calling exit, so only a call that carries a
        // bitmap counts the logo.
        if (icon == null)
          return;
        Log.d(TAG, "IMAGE LOADED");
        // The logo is scaled to 300 and saved as applogo.png in app storage; exit() runs
        // afterwards even if saving throws.
        requestToDo--;
        /* Se crea una variable con las dimensiones que tendra la imagen a guardar */
        Bitmap decodeBitmap = Utils.scaleDownBitmap(icon, 300, getBaseContext());

        /* Se invoca al metodo createImageFromBitmap() y se guarda la imagen como applogo.png */
        Utils.createImageFromBitmap(getApplicationContext(), "applogo.png", decodeBitmap);
      } catch (Exception e) {
        e.printStackTrace();
      }
      exit();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      Log.d(TAG, "IMAGE NOT LOADED");
      error.printStackTrace();
      // A failed logo still counts as done, so a missing logo does not block navigation.
      requestToDo--;
      exit();
    }

  }

  private class MenuResponseCallback extends ResponseCallbackInterface {
    String mLang;

    public MenuResponseCallback(String aLang){
      mLang=aLang;
    }

    @Override
    public void onResponse(Object object) {
      Log.d(TAG, "MENU LOADED");
      requestToDo--;
      JSONArray result = (JSONArray) object;
      // Each callback knows its own language, so responses can arrive in any order and still land
      // under the right key.
      mMapMenuLang.put(mLang,result.toString());
      Log.d(TAG, result.toString());
        exit();
    }

    ;

    @Override
    public void onErrorResponse(VolleyError error) {
      Log.d(TAG, "FAIL MENU LOADED");
      RelativeLayout rll = (RelativeLayout) findViewById(R.id.relativeLayoutHome);
      Snackbar.make(rll, getResources().getString(R.string.error_message_connection),
              Snackbar.LENGTH_LONG).setAction("Action", null).show();
      Log.e(TAG, "onErrorResponse.ResponseCallback.MainActivity Menu -> "+ error.getMessage());
    }

  }

}
