/*
 * Holds the site settings that the app reads from one JSON string: site ids and URLs, languages,
 * logo, which search filters to show, contact options, UI colours, a slider map and the list of
 * site languages. Gson fills the fields by name, and the parsed object is cached in a static
 * field. getInstance(Context, String) must run first to parse and store it; after that
 * getInstance() returns the same object, which Translation uses to read the current language. The
 * current language falls back to the main language until something sets it. The isfilter methods
 * turn the filtroProvi and filtroBarrio codes into on/off flags for each search filter.
 */
package torsarel.pisos.appclient.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson writes the fields straight through reflection and never calls the setters, so any
 * defaulting logic in a setter does not run during parsing.
 */
public class Configuracion {

    @Expose
    @SerializedName("idw")
    private String idw;
    @Expose
    @SerializedName("nombre")
    private String nombre;
    @Expose
    @SerializedName("url_real")
    private String urlReal;
    @Expose
    @SerializedName("url_dev")
    private String urlDev;
    @Expose
    @SerializedName("id_web")
    private String idWeb;
    @Expose
    @SerializedName("idioma_principal")
    private String idiomaPrincipal;
    /**
     * Has no SerializedName, so Gson only fills it from a JSON key literally named idiomaActual;
     * when that key is absent it stays null until getIdiomaActual or setIdiomaPrincipal fills it.
     */
    @Expose
    private String idiomaActual;
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("ocultar_logo_pisos")
    private String ocultarLogoPisos;
    @Expose
    @SerializedName("filtro_familia")
    private String filtroFamilia;
    @Expose
    @SerializedName("filtro_provi")
    private String filtroProvi;
    @Expose
    @SerializedName("filtro_operacion")
    private String filtroOperacion;
    @Expose
    @SerializedName("filtro_barrio")
    private String filtroBarrio;
    @Expose
    @SerializedName("filtro_orden")
    private String filtroOrden;
    @Expose
    @SerializedName("contacto_web")
    private String contactoWeb;
    @Expose
    @SerializedName("contacto_captacion")
    private String contactoCaptacion;
    @Expose
    @SerializedName("contacto_anuncio")
    private String contactoAnuncio;
    @Expose
    @SerializedName("boton_color")
    private String botonColor;
    @Expose
    @SerializedName("texto_color_boton")
    private String textoColorBoton;
    @Expose
    @SerializedName("titulo_color")
    private String tituloColor;
    @Expose
    @SerializedName("menu_fondo_color")
    private String menuFondoColor;
    @Expose
    @SerializedName("menu_texto_color")
    private String menuTextoColor;
    @Expose
    @SerializedName("menu_color_resaltado")
    private String menuColorResaltado;
    @Expose
    @SerializedName("border_radius")
    private String borderRadius;
    @Expose
    @SerializedName("input_texto_color")
    private String inputTextoColor;
    @Expose
    @SerializedName("input_borde_color")
    private String inputBordeColor;
    /**
     * A LinkedHashMap keeps the slider entries in the order they appear in the JSON.
     */
    @Expose
    @SerializedName("sliders")
    private LinkedHashMap<String, String> sliders;
    @Expose
    @SerializedName("idiomas_web")
    private String[] idiomas_web;

    public String getIdw() {
        return idw;
    }

    public void setIdw(String idw) {
        this.idw = idw;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrlReal() {
        return urlReal;
    }

    public void setUrlReal(String urlReal) {
        this.urlReal = urlReal;
    }

    public String getUrlDev() {
        return urlDev;
    }

    public void setUrlDev(String urlDev) {
        this.urlDev = urlDev;
    }

    public String getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(String idWeb) {
        this.idWeb = idWeb;
    }

    public String getIdiomaPrincipal() {
        return idiomaPrincipal;
    }

    /**
     * Copies the main language into idiomaActual only while no current language exists, so a
     * language the user already picked is kept.
     */
    public void setIdiomaPrincipal(String idiomaPrincipal) {
        this.idiomaPrincipal = idiomaPrincipal;
        if (this.idiomaActual == null) {
            this.idiomaActual = idiomaPrincipal;
        }
    }

    /**
     * Lazy fallback for parsed objects, because Gson skips setIdiomaPrincipal; e.g. JSON with
     * idioma_principal "es" and no idiomaActual gives "es" here, and that value is then stored.
     */
    public String getIdiomaActual() {
        if(idiomaActual == null){
            idiomaActual = idiomaPrincipal;
        }
        return idiomaActual;
    }

    public void setIdiomaActual(String idiomaActual) {
        this.idiomaActual = idiomaActual;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOcultarLogoPisos() {
        return ocultarLogoPisos;
    }

    public void setOcultarLogoPisos(String ocultarLogoPisos) {
        this.ocultarLogoPisos = ocultarLogoPisos;
    }

    public String getFiltroFamilia() {
        return filtroFamilia;
    }

    public void setFiltroFamilia(String filtroFamilia) {
        this.filtroFamilia = filtroFamilia;
    }

    public String getFiltroProvi() {
        return filtroProvi;
    }

    public void setFiltroProvi(String filtroProvi) {
        this.filtroProvi = filtroProvi;
    }

    public String getFiltroOperacion() {
        return filtroOperacion;
    }

    public void setFiltroOperacion(String filtroOperacion) {
        this.filtroOperacion = filtroOperacion;
    }

    public String getContactoWeb() {
        return contactoWeb;
    }

    public void setContactoWeb(String contactoWeb) {
        this.contactoWeb = contactoWeb;
    }

    public String getContactoCaptacion() {
        return contactoCaptacion;
    }

    public void setContactoCaptacion(String contactoCaptacion) {
        this.contactoCaptacion = contactoCaptacion;
    }

    public String getContactoAnuncio() {
        return contactoAnuncio;
    }

    public void setContactoAnuncio(String contactoAnuncio) {
        this.contactoAnuncio = contactoAnuncio;
    }

    public String getBotonColor() {
        return botonColor;
    }

    public void setBotonColor(String botonColor) {
        this.botonColor = botonColor;
    }

    public String getTextoColorBoton() {
        return textoColorBoton;
    }

    public void setTextoColorBoton(String textoColorBoton) {
        this.textoColorBoton = textoColorBoton;
    }

    public String getTituloColor() {
        return tituloColor;
    }

    public void setTituloColor(String tituloColor) {
        this.tituloColor = tituloColor;
    }

    public String getMenuFondoColor() {
        return menuFondoColor;
    }

    public void setMenuFondoColor(String menuFondoColor) {
        this.menuFondoColor = menuFondoColor;
    }

    public String getMenuTextoColor() {
        return menuTextoColor;
    }

    public void setMenuTextoColor(String menuTextoColor) {
        this.menuTextoColor = menuTextoColor;
    }

    public String getMenuColorResaltado() {
        return menuColorResaltado;
    }

    public void setMenuColorResaltado(String menuColorResaltado) {
        this.menuColorResaltado = menuColorResaltado;
    }

    public String getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(String borderRadius) {
        this.borderRadius = borderRadius;
    }

    public String getInputTextoColor() {
        return inputTextoColor;
    }

    public void setInputTextoColor(String inputTextoColor) {
        this.inputTextoColor = inputTextoColor;
    }

    public String getInputBordeColor() {
        return inputBordeColor;
    }

    public void setInputBordeColor(String inputBordeColor) {
        this.inputBordeColor = inputBordeColor;
    }

    public String getFiltroBarrio() {
        return filtroBarrio;
    }

    public void setFiltroBarrio(String filtroBarrio) {
        this.filtroBarrio = filtroBarrio;
    }

    public String getFiltroOrden() {
        return filtroOrden;
    }

    public void setFiltroOrden(String filtroOrden) {
        this.filtroOrden = filtroOrden;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the cached configuration.
     */
    public String[] getIdiomas_web() {
        return idiomas_web;
    }

    public void setIdiomas_web(String[] idiomas_web) {
        this.idiomas_web = idiomas_web;
    }

    public LinkedHashMap<String, String> getSliders() {
        return sliders;
    }

    public void setSliders(LinkedHashMap<String, String> sliders) {
        this.sliders = sliders;
    }

    /**
     * Reads the filtroProvi code and needs it non-null, since equals on a null field throws
     * NullPointerException; only code "1" turns on the province filter.
     */
    public boolean isfilterProvinciasEnabled() {
        return filtroProvi.equals("1");
    }

    /**
     * Code "1" or "0" turns on the town filter; e.g. "0" shows towns but not provinces.
     */
    public boolean isfilterPoblacionesEnabled() {
        return filtroProvi.equals("1") || filtroProvi.equals("0");
    }

    /**
     * Codes "0", "1" and "2" all turn on this filter, so "2" shows it alone among the
     * province-based filters.
     */
    public boolean isfilterSituacionesEnabled() {
        return filtroProvi.equals("0") || filtroProvi.equals("1") || filtroProvi.equals("2");
    }

    /**
     * Code "3" enables neighbourhoods by itself and short-circuits, so filtroBarrio is only read,
     * and must then be non-null, for the other codes.
     */
    public boolean isfilterBarriosEnabled() {
        return filtroProvi.equals("3") || filtroBarrio.equals("1");
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Gson's default settings already skip static fields, so this shared state never appears in
     * the JSON; the Expose flags would only matter if a Gson used the Expose filter, which the
     * plain new Gson() here does not.
     */
    @Expose(deserialize = false, serialize = false)
    private static Configuracion mInstance;
    @Expose(deserialize = false, serialize = false)
    private static Context mContext;
    @Expose(deserialize = false, serialize = false)
    private static String mConfigurationStr;

    /**
     * Gson does not call this one-argument constructor, so the static context is actually stored
     * by getInstance(Context, String).
     */
    private Configuracion(Context context) {
        mContext = context;
    }

    /**
     * Returns the object built by getInstance(Context, String). With no instance it throws,
     * checking for a missing context first, then for missing JSON, then for JSON that gave none.
     */
    public synchronized static Configuracion getInstance() throws Exception {
        if (mInstance == null) {
            if (mContext != null) {
                if (mConfigurationStr == null) {
                    throw new Exception("No Configuration info to create object");
                }
                // Reached when a JSON string was stored but parsing left mInstance null, as Gson
                // returns null for empty input.
                throw new Exception("Configuration info gave no object");
            } else {
                throw new Exception("No context in Configuration Class");
            }
        }
        return mInstance;
    }

    /**
     * Only the first call parses; later calls ignore both arguments and return the cached object,
     * so a second configuration string has no effect.
     */
    public synchronized static Configuracion getInstance(Context context, String configuracionJson) {
        if (mInstance == null) {
            mConfigurationStr = configuracionJson;
            mContext = context;
            mInstance = new Gson().fromJson(mConfigurationStr, Configuracion.class);
        }
        return mInstance;
    }
}
