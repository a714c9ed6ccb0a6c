package torsarel.pisos.appclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Location levels of a listing, from the widest to the narrowest. Anuncio reads them in that
 * order and takes the first non-empty one.
 */
public class Zona {

    @SerializedName("municipio")
    @Expose
    private String municipio;
    @SerializedName("localidad")
    @Expose
    private String localidad;
    @SerializedName("GPS4Distrito")
    @Expose
    private String gPS4Distrito;
    @SerializedName("GPS3Barrio")
    @Expose
    private String gPS3Barrio;

    public String getMunicipio() {
        return municipio;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getGPS4Distrito() {
        return gPS4Distrito;
    }

    public String getGPS3Barrio() {
        return gPS3Barrio;
    }
}
