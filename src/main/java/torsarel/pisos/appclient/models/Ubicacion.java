/*
 * Gson model for a listing's location: address text, street name and number, coordinates kept as
 * strings, an address detail level, a zone name and a distance from a position. Every accessor
 * passes the stored value through except the distance getter, which turns the raw metre string
 * into text in kilometres.
 */
package torsarel.pisos.appclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ubicacion {

    @SerializedName("direccion")
    @Expose
    private String direccion;
    @SerializedName("calleNombre")
    @Expose
    private String calleNombre;
    /**
     * Declared as Object because the JSON value may vary in type; Gson turns a JSON number into a
     * Double and a JSON string into a String.
     */
    @SerializedName("calleNumero")
    @Expose
    private Object calleNumero;
    @SerializedName("latitud")
    @Expose
    private String latitud;
    @SerializedName("longitud")
    @Expose
    private String longitud;
    @SerializedName("niveldetalledireccion")
    @Expose
    private String niveldetalledireccion;
    @SerializedName("distanciaDesdePosicion")
    @Expose
    private String distanciaDesdePosicion;
    @SerializedName("nombreZona")
    @Expose
    private String nombreZona;


    public String getNombreZona() {
        return nombreZona;
    }

    public void setNombreZona(String nombreZona) {
        this.nombreZona = nombreZona;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCalleNombre() {
        return calleNombre;
    }

    public void setCalleNombre(String calleNombre) {
        this.calleNombre = calleNombre;
    }

    public Object getCalleNumero() {
        return calleNumero;
    }

    public void setCalleNumero(Object calleNumero) {
        this.calleNumero = calleNumero;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getNiveldetalledireccion() {
        return niveldetalledireccion;
    }

    public void setNiveldetalledireccion(String niveldetalledireccion) {
        this.niveldetalledireccion = niveldetalledireccion;
    }

    /**
     * Parses the stored string and divides by 1000; e.g. "1534" becomes "1.53 Km". String.format
     * uses the default locale, so the separator may be a comma. A null value throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public String getDistanciaDesdePosicion() {
        float distancia = Float.parseFloat(this.distanciaDesdePosicion);
        return String.format("%.2f Km", distancia / 1000);
    }

    /**
     * Stores the raw value, so the getter returns a formatted text and not what was set here.
     */
    public void setDistanciaDesdePosicion(String distanciaDesdePosicion) {
        this.distanciaDesdePosicion = distanciaDesdePosicion;
    }
}
