package torsarel.pisos.appclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo of a listing, given as the URLs of its sizes. Entry 1 is the size shown in the detail
 * pager.
 */
public class Foto {

    /**
     * If the key is absent from JSON, the list stays empty rather than null.
     */
    @SerializedName("rutas")
    @Expose
    private List<String> rutas = new ArrayList<String>();

    public List<String> getRutas() {
        return rutas;
    }
}
