/*
 * Holds one agency record parsed from JSON with Gson and keeps it as a process-wide single
 * instance. The @SerializedName on each field gives the JSON key Gson reads, and the getters and
 * setters only read and write those fields. The two-argument getInstance must run first: it stores
 * the context and JSON text in static fields and parses the object once. Later code calls the
 * no-argument getInstance, which returns that same object, or throws while no object exists and a
 * static is still unset.
 */
package torsarel.pisos.appclient.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Agencia {

    @SerializedName("IdUsuario")
    @Expose
    private Integer IdUsuario;

    @SerializedName("Licencia")
    @Expose
    private Integer Licencia;

    @SerializedName("CodigoGrupo")
    @Expose
    private Integer CodigoGrupo;

    @SerializedName("Nombre")
    @Expose
    private String Nombre;

    @SerializedName("Direccion")
    @Expose
    private String Direccion;

    @SerializedName("NombrePoblacion")
    @Expose
    private String NombrePoblacion;

    @SerializedName("CodigoPostal")
    @Expose
    private String CodigoPostal;

    @SerializedName("NombreProvincia")
    @Expose
    private String NombreProvincia;

    @SerializedName("Logo")
    @Expose
    private String Logo;

    @SerializedName("Telefono")
    @Expose
    private String Telefono;


    @SerializedName("Fax")
    @Expose
    private String Fax;

    @SerializedName("Email")
    @Expose
    private String Email;

    /**
     * Boxed Double, so an absent coordinate stays null rather than 0.0; callers that unbox it must
     * check for null first.
     */
    @SerializedName("Latitud")
    @Expose
    private Double Latitud;

    @SerializedName("Longitud")
    @Expose
    private Double Longitud;

    @SerializedName("Dominio")
    @Expose
    private String Dominio;

    /**
     * The Java name drops the underscore, so this field is filled only through the contratoWA_4
     * key given here.
     */
    @SerializedName("contratoWA_4")
    @Expose
    private Integer contratoWA4;

    @SerializedName("Apikey")
    @Expose
    private String Apikey;


    //---------------------------Extended Network------------------------------

    @SerializedName("SelloPremium")
    @Expose
    private Object SelloPremium;

    public Integer getIdUsuario() {
        return IdUsuario;
    }

    public void setIdUsuario(Integer idUsuario) {
        IdUsuario = idUsuario;
    }

    public Integer getLicencia() {
        return Licencia;
    }

    public void setLicencia(Integer licencia) {
        Licencia = licencia;
    }

    public Integer getCodigoGrupo() {
        return CodigoGrupo;
    }

    public void setCodigoGrupo(Integer codigoGrupo) {
        CodigoGrupo = codigoGrupo;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getNombrePoblacion() {
        return NombrePoblacion;
    }

    public void setNombrePoblacion(String nombrePoblacion) {
        NombrePoblacion = nombrePoblacion;
    }

    public String getCodigoPostal() {
        return CodigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        CodigoPostal = codigoPostal;
    }

    public String getNombreProvincia() {
        return NombreProvincia;
    }

    public void setNombreProvincia(String nombreProvincia) {
        NombreProvincia = nombreProvincia;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public Double getLatitud() {
        return Latitud;
    }

    public void setLatitud(Double latitud) {
        Latitud = latitud;
    }

    public Double getLongitud() {
        return Longitud;
    }

    public void setLongitud(Double longitud) {
        Longitud = longitud;
    }

    public String getDominio() {
        return Dominio;
    }

    public void setDominio(String dominio) {
        Dominio = dominio;
    }

    public String getApikey() {
        return Apikey;
    }

    public void setApikey(String apikey) {
        Apikey = apikey;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Integer getContratoWA4() {
        return contratoWA4;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to assign the field.
     */
    public void setContratoWA4(Integer contratoWA4) {
        this.contratoWA4 = contratoWA4;
    }

    //---------------------------Extended Network------------------------------

    @SerializedName("facebook")
    @Expose
    private String facebook;

    @SerializedName("google_plus")
    @Expose
    private String google_plus;

    @SerializedName("twitter")
    @Expose
    private String twitter;

    @SerializedName("youtube")
    @Expose
    private String youtube;

    @SerializedName("instagram")
    @Expose
    private String instagram;

    @SerializedName("linkedin")
    @Expose
    private String linkedin;

    @SerializedName("pinterest")
    @Expose
    private String pinterest;

    @SerializedName("blogger")
    @Expose
    private String blogger;

    @SerializedName("flickr")
    @Expose
    private String flickr;

    /**
     * Declared as Object, so Gson stores whatever the JSON held: a String for text, a Double for a
     * number, or a map or list for nested JSON.
     */
    public Object getSelloPremium() {
        return SelloPremium;
    }

    /**
     * Takes only a String, while the getter may return any of the types Gson produced.
     */
    public void setSelloPremium(String selloPremium) {
        SelloPremium = selloPremium;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getGoogle_plus() {
        return google_plus;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getPinterest() {
        return pinterest;
    }

    public String getFlickr() {
        return flickr;
    }

    public String getBlogger() {
        return blogger;
    }

    /**
     * Calls equals on each link field in turn, and || stops at the first non-empty one, so every
     * field checked before that point must be non-null. Example: facebook empty and google_plus
     * holding a link returns true after two checks.
     */
    public boolean hasSocialNetworks (){

        return !this.facebook.equals("") || !this.google_plus.equals("") ||
                !this.twitter.equals("") || !this.youtube.equals("") ||
                !this.instagram.equals("") || !this.linkedin.equals("") ||
                !this.pinterest.equals("") || !this.flickr.equals("") ||
                !this.blogger.equals("");

    }

    @Override
    public String toString(){
        // Builds the text from this object's fields by reflection, so fields added later appear
        // without editing this method; static fields such as mInstance are left out by default.
        return ToStringBuilder.reflectionToString(this);
    }

    //---------------------------Singleton Instance------------------------------
    //Singleton
    @Expose(serialize = false, deserialize = false)
    private static Agencia mInstance = null;
    /**
     * Gson skips static fields by default, so these never come from or go into the JSON; with a
     * plain new Gson() the Expose flags have no effect.
     */
    @Expose(serialize = false, deserialize = false)
    private static Context mContext;
    /**
     * The JSON text the instance was parsed from, stored together with mContext.
     */
    @Expose(serialize = false, deserialize = false)
    private static String mAgenciaStr;

    /**
     * Singleton without a new instance
     * @return Singleton Object
     * @throws Exception
     */
    public static synchronized Agencia getInstance() throws Exception {

        // Once an instance exists, both checks are skipped and it is returned directly.
        if (null == mInstance) {

            // Neither static is set until the two-argument overload runs, so calling this overload
            // first throws here.
            if (null == mContext){
                throw new Exception("No context in Agencia Class");
            }

            if (null == mAgenciaStr){
                throw new Exception("No Agencia info to create object");
            }
        }

        // Returns null when both statics are set but parsing produced no object, for example when
        // the stored text is the JSON literal null.
        return mInstance;

    }


    /**
     * Singleton with a new instance if the object does not exist.
     * @param mContext
     * @param mAgenciaStr
     * @return singleton object
     */
    public static synchronized Agencia getInstance(Context mContext, String mAgenciaStr) {

        // Only the first call stores its arguments and parses; later calls return the existing
        // object and ignore the new context and text.
        if (null == mInstance) {

            // The parameters shadow the static fields, so the class name is needed to write the
            // statics.
            Agencia.mAgenciaStr = mAgenciaStr;
            Agencia.mContext = mContext;

            // Both overloads are static synchronized and share the class lock, so two threads
            // cannot parse at the same time or read the statics while they are half set.
            mInstance = new Gson().fromJson(mAgenciaStr, Agencia.class);

        }

        return mInstance;

    }
}
