/*
 * Builds the URL strings the app client requests from a scheme string resource, a host picked by
 * the static app mode, and path segments or query parameters taken from arguments and the
 * Configuracion singleton. Callers must call setResources and setmAppMode first, since every
 * builder reads both statics. getApiUrl supplies a base of scheme, mode host and ApiPath, which
 * the configuracion, agencia and menu URLs extend. The other methods build their own base: a host
 * derived from resources or the agency in dev and pre, and the agency's getUrlReal value in prod
 * or any unknown mode. The api endpoints append positional ids, usually followed by web id, family
 * filter and language.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Configuracion;

import java.util.LinkedHashMap;
import java.util.Map;

public class Url {
    /**
     * Lazily created by getInstance; every URL method is static and builds without it.
     */
    private static Url mInstance = null;
    /**
     * Selects the host for every builder. It is read by String switches, so it must be non-null
     * before the first URL is built, or the switch throws NullPointerException. Values other than
     * the three constants fall through to production.
     */
    private static String mAppMode;
    /**
     * Case labels for the mode switches. The match is exact and case-sensitive, so a mode of
     * "Prod" or "DEV" takes the default production branch.
     */
    private static final String APP_MODE_PROD = "prod";
    private static final String APP_MODE_PRE = "pre";
    private static final String APP_MODE_DEV = "dev";
    private static String TAG = "torsarel.pisos.appclient.utils.Url";

    /**
     * Shared source of every string resource read here. It stays null until setResources is
     * called, and getResources turns that null into an exception.
     */
    private static Resources resources;

    /**
     * Synchronized so that two threads racing on the first call still create only one instance.
     */
    public static synchronized Url getInstance() {
        if (mInstance == null) {
            mInstance = new Url();
        }

        return mInstance;
    }

    /**
     * Stores the mode as given. It is read on each build, so changing it later redirects URLs
     * built afterwards but not strings already returned.
     */
    public static void setmAppMode(String mAppMode) {
        Url.mAppMode = mAppMode;
    }

    /**
     * Throws instead of returning null, so each caller's own check fails here with this message
     * before any mode switch runs.
     */
    public static Resources getResources() throws Exception {
        if(resources == null) {
            throw new Exception("No resources in utils");
        }
        return resources;
    }

    /**
     * Replaces any earlier Resources; the latest one set is used by all later builds.
     */
    public static void setResources(Resources resources) {
        Log.d(TAG, "Resourses has been set");
        Url.resources = resources;
    }

    public static String getConfiguracionUrl() throws  Exception {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        // getApiUrl returns a fresh builder, so appending here cannot change other URLs.
        Uri.Builder builder =  getApiUrl();
        builder.appendPath("configuracion");
        builder.appendPath(getResources().getString(R.string.config_agencia_api_key_user));
        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Extends the API base to .../agencia/<api key user>/<idWeb>, reading the web id from
     * Configuracion at call time.
     */
    public static String getAgenciaUrl(Context context) throws  Exception {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion configuracion = Configuracion.getInstance();

        Uri.Builder builder =  getApiUrl();
        builder.appendPath("agencia");
        builder.appendPath(getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendPath(configuracion.getIdWeb());
        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Gives .../menu/<api key user>/<filtro>. filtro is percent-encoded as one segment, so a
     * filtro containing a slash stays one level rather than adding a level.
     */
    public static String getMenuUrl(Context context, String filtro) throws  Exception {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion.getInstance();

        Uri.Builder builder =  getApiUrl();
        builder.appendPath("menu");
        builder.appendPath(getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendPath(filtro);
        Uri uri = builder.build();
        return uri.toString();
    }

    public static Uri.Builder getApiUrl() throws Exception {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        int apiUrlId;
        switch (mAppMode) {
            case APP_MODE_DEV:
                apiUrlId = R.string.ApiUrlDev;
                break;
            case APP_MODE_PRE:
                apiUrlId = R.string.ApiUrlPre;
                break;
            case APP_MODE_PROD:
            // The default shares the prod branch, so an unrecognised mode still yields a URL,
            // aimed at the production host.
            default:
                apiUrlId = R.string.ApiUrlProd;
                break;
        }

        // A new builder is created on each call, so the returned object belongs to the caller to
        // extend.
        Uri.Builder builder =  new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(getResources().getString(apiUrlId));
        // ApiPath goes through appendPath, so it is encoded as a single segment; a value with
        // slashes would be escaped rather than split into levels.
        builder.appendPath(getResources().getString(R.string.ApiPath));
        return builder;
    }

    /**
     * Builds a page URL for in-app web views: the agency host, the given path, and the query
     * webview=1&lang=<idioma>.
     */
    public static String getURLStatic(String url, String idioma, Context context) throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        // The fallback runs only for null; an empty string is kept and sent as lang= with no
        // value.
        if(idioma == null) idioma = Configuracion.getInstance().getIdiomaPrincipal();
        Configuracion conf = Configuracion.getInstance();
        String authority;
        // In dev and pre, the host is the agency's dev subdomain joined with a dot to the
        // ApiUrlProd resource. For example, a getUrlDev of demo and a resource value of H give
        // demo.H. Prod uses getUrlReal verbatim as the host.
        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = conf.getUrlDev() + "." + getResources().getString(R.string.ApiUrlProd);
                break;
            case APP_MODE_PRE:
                authority = conf.getUrlDev() + "." + getResources().getString(R.string.ApiUrlProd);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        // url becomes one encoded segment, so a value like a/b is sent as a%2Fb rather than as two
        // levels.
        builder.appendPath(url);
        // Query parameters are encoded and kept in append order, so the result ends
        // ?webview=1&lang=<idioma>.
        builder.appendQueryParameter("webview","1");
        builder.appendQueryParameter("lang", idioma);

        return builder.build().toString();
    }
    /**
     * Points at the agency logo image at host/imgs/w<Idw>/<logo file>. Here pre joins the dev
     * subdomain to the ApiUrlPre resource, while dev joins it to ApiUrlProd, so the two modes give
     * different hosts.
     */
    public static String getURLogoAgencia() throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;
        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = conf.getUrlDev() + "." + getResources().getString(R.string.ApiUrlProd);
                break;
            case APP_MODE_PRE:
                authority = String.format("%s.%s", conf.getUrlDev(), getResources().getString(R.string.ApiUrlPre));
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("imgs");
        // The folder is w followed by the text of getIdw; an Idw of 12 gives the segment w12.
        builder.appendPath("w" + conf.getIdw());
        builder.appendPath(conf.getLogo());

        return builder.build().toString();
    }

    /**
     * Builds the legal text page URL, host/texto_legal?webview=1&lang=<idioma>. Unlike
     * getURLStatic, idioma is passed as given, with no fallback to the principal language.
     */
    public static String getURLTextoLegal(String idioma)  throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;
        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = conf.getUrlDev() + "." + getResources().getString(R.string.ApiUrlProd);
                break;
            case APP_MODE_PRE:
                authority = conf.getUrlDev() + "." + getResources().getString(R.string.ApiUrlProd);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("texto_legal");
        builder.appendQueryParameter("webview","1");
        builder.appendQueryParameter("lang", idioma);

        return builder.build().toString();
    }

    /**
     * Encodes contact form data as a query on host/api/contactoAgencia: ApiKey and IdWeb, followed
     * by every entry of parametros. The host is the dev or pre resource string, or getUrlReal in
     * prod.
     */
    public static String getURLSendContactForm(LinkedHashMap<String,String> parametros)  throws  Exception
    {

        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        // Dev and pre read the host straight from resources, so only production depends on the
        // agency's configured real URL.
        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        // These methods do not start from getApiUrl, so the api segment is written out here and
        // the ApiPath resource plays no part.
        builder.appendPath("api");
        builder.appendPath("contactoAgencia");

        // ApiKey and IdWeb always come first. appendQueryParameter appends rather than replaces,
        // so a map entry with the same name adds a second occurrence instead of overriding it.
        builder.appendQueryParameter("ApiKey", getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendQueryParameter("IdWeb", conf.getIdWeb());

        // LinkedHashMap iteration keeps insertion order, so fields appear in the order the caller
        // put them. An empty map leaves just ApiKey and IdWeb, and a null map throws
        // NullPointerException on entrySet.
        for (Map.Entry<String, String> params : parametros.entrySet()) {
            String key = params.getKey();
            String value = params.getValue();
            builder.appendQueryParameter(key,value);
        }

        return builder.build().toString();
    }

    /**
     * Uses the same query layout as the contact form, sent to api/contactoCaptacion.
     */
    public static String getURLCaptacionForm(LinkedHashMap<String,String> parametros)  throws  Exception
    {

        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("contactoCaptacion");

        builder.appendQueryParameter("ApiKey", getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendQueryParameter("IdWeb", conf.getIdWeb());

        for (Map.Entry<String, String> params : parametros.entrySet()) {
            String key = params.getKey();
            String value = params.getValue();
            builder.appendQueryParameter(key,value);
        }

        return builder.build().toString();
    }

    /**
     * Builds the listing search URL at api/anunciosNuevo; the search filters travel as query
     * parameters after ApiKey and IdWeb, in map order.
     */
    public static String getURLAnuncios(LinkedHashMap<String,String> parametros)  throws  Exception
    {

        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("anunciosNuevo");

        builder.appendQueryParameter("ApiKey", getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendQueryParameter("IdWeb", conf.getIdWeb());

        for (Map.Entry<String, String> params : parametros.entrySet()) {
            String key = params.getKey();
            String value = params.getValue();
            builder.appendQueryParameter(key,value);
        }

        return builder.build().toString();
    }

    /**
     * Builds a contact request about one listing at api/contactoInmueble. Besides ApiKey and
     * IdWeb, it adds a link parameter made from getUrlReal, the fixed /detalle/inmueble/ path and
     * the IDAnuncio map value.
     */
    public static String getURLDetalleAnuncioForm(LinkedHashMap<String,String> parametros)  throws  Exception
    {

        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("contactoInmueble");

        builder.appendQueryParameter("ApiKey", getResources().getString(R.string.config_agencia_api_key_user));
        builder.appendQueryParameter("IdWeb", conf.getIdWeb());
        // The link uses getUrlReal in every mode, not the mode host. If parametros lacks
        // IDAnuncio, get returns null and the string ends in the text null. IDAnuncio is also sent
        // again as its own parameter by the loop below.
        builder.appendQueryParameter("link", conf.getUrlReal() + "/detalle/inmueble/" + parametros.get("IDAnuncio"));
        for (Map.Entry<String, String> params : parametros.entrySet()) {
            String key = params.getKey();
            String value = params.getValue();
            builder.appendQueryParameter(key,value);
        }

        return builder.build().toString();
    }

    /**
     * Lists operations at host/api/operacionesNuevo/<current language>/<web id>. It takes no
     * arguments, so its result depends only on mode, resources and Configuracion state.
     */
    public static String getURLOperaciones()  throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("operacionesNuevo");
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(Configuracion.getInstance().getIdWeb());

        return builder.build().toString();
    }

    /**
     * Gives the property types for one operation:
     * api/tiposInmuebleNuevo/<idOperacion>/<language>/<web id>/<family filter>. Language comes
     * before the web id here, whereas the location endpoints below put it after the family filter.
     */
    public static String getURLTiposInmueble(String idOperacion)  throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("tiposInmuebleNuevo");
        builder.appendPath(idOperacion);
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());

        return builder.build().toString();
    }

    /**
     * Gives the town list: api/poblacionesNuevo/<idoperacion>/<idnucleo>/<idpadre>/<web
     * id>/<family filter>/<language>. Every segment is positional, so swapping two String
     * arguments compiles but requests a different path.
     */
    public static String getURLPoblaciones(String idoperacion, String idnucleo, String idpadre)  throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }

        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("poblacionesNuevo");
        builder.appendPath(idoperacion);
        builder.appendPath(idnucleo);
        builder.appendPath(idpadre);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());

        return builder.build().toString();
    }

    /**
     * Tree variant of the town list on the same endpoint: idoperacion, idtipo and idhijo, then web
     * id, family filter and language, with idpadre as a seventh trailing segment. With arguments
     * (1, 2, 3, 4), the path is poblacionesNuevo/1/2/4/<web id>/<family>/<lang>/3.
     */
    public static String getURLPoblacionesArbol(String idoperacion, String idtipo, String idpadre, String idhijo)
            throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("poblacionesNuevo");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(idhijo);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(idpadre);

        return builder.build().toString();
    }

    /**
     * Gives the province list: api/provincias/<idoperacion>/<idtipo>/<web id>/<family
     * filter>/<language>.
     */
    public static String getURLProvincias(String idoperacion, String idtipo)  throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("provincias");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        return builder.build().toString();
    }

    /**
     * Uses the same five segments as getURLProvincias, plus idhijo appended last; that trailing
     * segment is the only difference between the two paths.
     */
    public static String getURLProvinciasArbol(String idoperacion, String idtipo, String idhijo)
            throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("provincias");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(idhijo);
        return builder.build().toString();
    }

    /**
     * Gives the area list under a province and town:
     * api/situaciones/<idoperacion>/<idtipo>/<iProv>/<idpoblacion>/<web id>/<family
     * filter>/<language>.
     */
    public static String getURLSituaciones(String idoperacion, String idtipo, String iProv, String idpoblacion)
            throws  Exception {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("situaciones");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(iProv);
        builder.appendPath(idpoblacion);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        return builder.build().toString();
    }

    /**
     * Tree variant whose parameter order differs from its path order. idprovincia takes the third
     * slot and idhijo the fourth, while idpoblacion, though the third argument, goes last after
     * the language. For arguments (1, 2, 3, 4, 5), the path is situaciones/1/2/4/5/<web
     * id>/<family>/<lang>/3.
     */
    public static String getURLSituacionesArbol(String idoperacion, String idtipo, String idpoblacion,
                                                String idprovincia, String idhijo)
            throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("situaciones");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(idprovincia);
        builder.appendPath(idhijo);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(idpoblacion);

        return builder.build().toString();
    }

    /**
     * Gives the neighbourhood list: api/barrios/ followed by the operation, type, province, town
     * and area ids, then web id, family filter and language, for eight segments after barrios in
     * all.
     */
    public static String getURLBarrios(String idoperacion, String idtipo,String idprovincia, String idpoblacion,String idsituacion)
            throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("barrios");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(idprovincia);
        builder.appendPath(idpoblacion);
        builder.appendPath(idsituacion);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        return builder.build().toString();
    }

    /**
     * Tree variant where idpadre fills the third slot and idhijo the fifth, while idprov, the
     * third argument, moves to the end after the language. Arguments (1, 2, 3, 4, 5, 6) give
     * barrios/1/2/4/5/6/<web id>/<family>/<lang>/3.
     */
    public static String getURLBarriosArbol(String idoperacion, String idtipo, String idprov,
                                            String idpadre, String idsituacion, String idhijo)
            throws  Exception
    {
        if(getResources() == null) {
            throw new Exception("YOU NEED TO SET THE RESOURCES");
        }
        Configuracion conf = Configuracion.getInstance();
        String authority;

        switch (mAppMode) {
            case APP_MODE_DEV:
                authority = getResources().getString(R.string.ApiUrlDev);
                break;
            case APP_MODE_PRE:
                authority = getResources().getString(R.string.ApiUrlPre);
                break;
            case APP_MODE_PROD:
            default:
                authority = conf.getUrlReal();
                break;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.ApiHttpType));
        builder.authority(authority);
        builder.appendPath("api");
        builder.appendPath("barrios");
        builder.appendPath(idoperacion);
        builder.appendPath(idtipo);
        builder.appendPath(idpadre);
        builder.appendPath(idsituacion);
        builder.appendPath(idhijo);
        builder.appendPath(conf.getIdWeb());
        builder.appendPath(conf.getFiltroFamilia());
        builder.appendPath(conf.getIdiomaActual());
        builder.appendPath(idprov);

        return builder.build().toString();
    }
}
