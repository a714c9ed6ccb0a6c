/*
 * Static entry points that each start one HTTP GET through Volley. Each builds a request for a URL
 * taken from Url, passes the same listener as both the success and the error callback, and hands
 * the request with the caller's tag to the shared API instance. Most expect a JSON object and one
 * expects a JSON array. The tipos-inmueble call takes the raw string. The location loaders form a
 * chain: each one takes operacion, tipoInmueble and the choices made at the levels above it.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import torsarel.pisos.appclient.interfaces.ResponseCallbackInterface;

import java.util.LinkedHashMap;

public class Loads {

    private static String TAG = Loads.class.getName();

    /**
     * Configuration needs no context or parameters to build its URL.
     */
    public static void loadConfiguracion(Context context, ResponseCallbackInterface listener, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            // A null body makes this a plain GET. The listener must implement both the response
            // and the error callback.
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getConfiguracionUrl(), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag goes with the request to the shared API instance.
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Unlike configuration, the agency URL is built from the context.
     */
    public static void loadAgencia(Context context, ResponseCallbackInterface listener, String tag){

        JsonObjectRequest jsObjRequest = null;

        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getAgenciaUrl(context), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * A JSON array request, so the menu response must be a top-level array; tipo picks which menu
     * is asked for.
     */
    public static void loadMenu(Context context, ResponseCallbackInterface listener, String tipo, String tag){

        JsonArrayRequest jsArrRequest = null;

        try {
            jsArrRequest = new JsonArrayRequest(Request.Method.GET, Url.getMenuUrl(context, tipo), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsArrRequest, tag);
    }
    /**
     * The filter map goes to Url unchanged; LinkedHashMap keeps the order in which the caller put
     * the entries.
     */
    public static void loadAnuncios(Context context, ResponseCallbackInterface listener, LinkedHashMap<String, String> params, String tag){

        JsonObjectRequest jsObjRequest = null;

        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLAnuncios(params), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    public static void loadOperaciones(Context context, ResponseCallbackInterface listener, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLOperaciones(), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * A StringRequest takes no body argument, and the listener receives the response as raw text.
     */
    public static void loadTiposInmueble(Context context, ResponseCallbackInterface listener, String operacion, String tag){

        StringRequest strObjRequest = null;
        try {
            strObjRequest = new StringRequest(Request.Method.GET, Url.getURLTiposInmueble(operacion), listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(strObjRequest, tag);
    }
    /**
     * First level of the location chain: it needs only the operation and the property type.
     */
    public static void loadProvincias(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLProvincias(operacion, tipoInmueble), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * The Arbol variants take one more value than the matching list loader, here the chosen
     * province.
     */
    public static void loadProvinciasArbol(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLProvinciasArbol(operacion, tipoInmueble, provincia), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Towns under one province, for the same operation and property type.
     */
    public static void loadPoblaciones(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String tag){

        JsonObjectRequest jsObjRequest = null;

        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLPoblaciones(operacion, tipoInmueble, provincia), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Adds the chosen town on top of the loadPoblaciones parameters.
     */
    public static void loadPoblacionesArbol(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String poblacion, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLPoblacionesArbol(operacion, tipoInmueble, provincia, poblacion), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Takes every value used by loadPoblacionesArbol, in the same order.
     */
    public static void loadSituaciones(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String poblacion, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLSituaciones(operacion, tipoInmueble, provincia, poblacion), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Adds a barrio value to the parameters that loadSituaciones uses.
     */
    public static void loadSituacionesArbol(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String poblacion, String barrio, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLSituacionesArbol(operacion, tipoInmueble, provincia, poblacion, barrio), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Last level: it takes the situacion as well as every value above it.
     */
    public static void loadBarrios(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String poblacion, String situacion, String tag){

        JsonObjectRequest jsObjRequest = null;

        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLBarrios(operacion, tipoInmueble, provincia, poblacion, situacion), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
    /**
     * Carries the longest parameter list, with both situacion and barrio passed to Url.
     */
    public static void loadBarriosArbol(Context context, ResponseCallbackInterface listener, String operacion, String tipoInmueble, String provincia, String poblacion, String situacion, String barrio, String tag){

        JsonObjectRequest jsObjRequest = null;
        try {
            jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url.getURLBarriosArbol(operacion, tipoInmueble, provincia, poblacion, situacion, barrio), null, listener, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        API.getInstance(context).addToRequestQueue(jsObjRequest, tag);
    }
}
