/*
 * A property listing that Gson fills from JSON, with derived text for display. Most members only
 * store and return the mapped fields. The others build a formatted price, a title and a zone
 * label, and they prepare the list of characteristics. Those characteristic entries are rewritten
 * in place the first time getCaracteristicas runs, and the caractFormat flag records that this has
 * happened. The lookups and the energy and non-energy groupings all read through that getter, so
 * they always see formatted values. Localized words come from the Translation singleton.
 */
package torsarel.pisos.appclient.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import torsarel.pisos.appclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters hand out the stored objects and lists themselves, so callers that change a returned
 * Caracteristica or list change this listing.
 */
public class Anuncio {


    private String TAG = this.getClass().getName();

    /**
     * Declared as Object, so Gson fills it with its generic form of whatever JSON appears there: a
     * map, list, string, number or boolean.
     */
    @Expose
    @SerializedName("agencia")
    private Object agencia;

    @Expose
    @SerializedName("codigoFamilia")
    private Integer codigoFamilia;

    @Expose
    @SerializedName("codigoTipoInmueble")
    private Integer codigoTipoInmueble;

    @Expose
    @SerializedName("FamiliaTipoInmueble")
    private String familiaTipoInmueble;

    @Expose
    @SerializedName("TipoInmueble")
    private String tipoInmueble;

    @Expose
    @SerializedName("IDPortal")
    private Integer iDPortal;

    @Expose
    @SerializedName("IDUsuario")
    private String iDUsuario;

    @Expose
    @SerializedName("ID")
    private String iD;

    @Expose
    @SerializedName("IDInmobiliaria")
    private Integer iDInmobiliaria;

    @Expose
    @SerializedName("IDPromocionMadre")
    private String iDPromocionMadre;

    @Expose
    @SerializedName("referencia")
    private String referencia;

    @Expose
    @SerializedName("NombreZona")
    private String nombreZona;

    @Expose
    @SerializedName("calleID")
    private Integer calleID;

    @Expose
    @SerializedName("calleNombre")
    private String calleNombre;

    @Expose
    @SerializedName("calleNumeroID")
    private String calleNumeroID;

    @Expose
    @SerializedName("calleNumero")
    private String calleNumero;

    @Expose
    @SerializedName("descripcion")
    private String descripcion;

    @Expose
    @SerializedName("alturaTecho")
    private String alturaTecho;

    @Expose
    @SerializedName("obraNueva")
    private Boolean obraNueva;

    @Expose
    @SerializedName("parking")
    private Boolean parking;

    @Expose
    @SerializedName("trastero")
    private Boolean trastero;

    @Expose
    @SerializedName("jardin")
    private Boolean jardin;

    @Expose
    @SerializedName("muelleCarga")
    private Boolean muelleCarga;

    @Expose
    @SerializedName("grua")
    private Boolean grua;

    @Expose
    @SerializedName("planta")
    private Integer planta;

    @Expose
    @SerializedName("urbanizado")
    private Boolean urbanizado;

    @Expose
    @SerializedName("escaparate")
    private Boolean escaparate;

    @Expose
    @SerializedName("plazasMinimas")
    private Integer plazasMinimas;

    @Expose
    @SerializedName("cerrado")
    private Boolean cerrado;

    @Expose
    @SerializedName("enPlantaBaja")
    private Boolean enPlantaBaja;

    @Expose
    @SerializedName("enTraspaso")
    private Boolean enTraspaso;

    @Expose
    @SerializedName("enVenta")
    private Boolean enVenta;

    @Expose
    @SerializedName("enAlquiler")
    private Boolean enAlquiler;

    @Expose
    @SerializedName("opcionACompra")
    private Boolean opcionACompra;

    @Expose
    @SerializedName("alquilerTemporal")
    private Boolean alquilerTemporal;

    /**
     * Null or zero makes getPrecioFormatted show the translated "a_consultar" text instead of a
     * number.
     */
    @Expose
    @SerializedName("Precio")
    private Float precio;

    @Expose
    @SerializedName("ocultarPrecio")
    private Boolean ocultarPrecio;

    @Expose
    @SerializedName("superficieTotal")
    private Float superficieTotal;

    @Expose
    @SerializedName("superficieSolar")
    private Float superficieSolar;

    @Expose
    @SerializedName("superficieUtil")
    private Float superficieUtil;

    @Expose
    @SerializedName("superficieEdificable")
    private Integer superficieEdificable;

    @Expose
    @SerializedName("tipoSuperficieSolar")
    private String tipoSuperficieSolar;

    @Expose
    @SerializedName("situacion")
    private String situacion;
    
    @Expose
    @SerializedName("AnuncioDestacado")
    private Boolean  anuncioDestacado;
    

    @Expose
    @SerializedName("Direccion")
    private String direccion;


    /**
     * Starts as an empty list, so it is not null when the JSON has no "fotos" key and the field
     * initializer is kept.
     */
    @SerializedName("fotos")
    @Expose
    private List<Foto> fotos = new ArrayList<Foto>();


    /**
     * The entries are mutable, and formatCaracteristicas rewrites their values in place.
     */
    @SerializedName("caracteristicas")
    @Expose
    private List<Caracteristica> caracteristicas = new ArrayList<Caracteristica>();

    /**
     * Marks whether the entries in caracteristicas have already been rewritten for display. It is
     * also read from JSON, so a payload that sends true skips the one-time formatting entirely.
     */
    @Expose
    @SerializedName("CaracteristicasFormatedas")
    private Boolean caractFormat = false;
    
    @Expose
    @SerializedName("ubicacion")
    private Ubicacion ubicacion;
    
    /**
     * Must be non-null, and so must its four zone strings, for getZonaMasDetalleTitle,
     * getZonaMasDetalleContent and getTitleAnuncio, because those methods call equals on each
     * string without a null check.
     */
    @Expose
    @SerializedName("zona")
    private Zona zona;


    public Object getAgencia() {
        return agencia;
    }

    public void setAgencia(Object agencia) {
        this.agencia = agencia;
    }

    public Integer getCodigoFamilia() {
        return codigoFamilia;
    }

    public void setCodigoFamilia(Integer codigoFamilia) {
        this.codigoFamilia = codigoFamilia;
    }


    public Integer getCodigoTipoInmueble() {
        return codigoTipoInmueble;
    }

    public void setCodigoTipoInmueble(Integer codigoTipoInmueble) {
        this.codigoTipoInmueble = codigoTipoInmueble;
    }

    public String getFamiliaTipoInmueble() {
        return familiaTipoInmueble;
    }

    public void setFamiliaTipoInmueble(String familiaTipoInmueble) {
        this.familiaTipoInmueble = familiaTipoInmueble;
    }

    public String getTipoInmueble() {
        return tipoInmueble;
    }

    public void setTipoInmueble(String tipoInmueble) {
        this.tipoInmueble = tipoInmueble;
    }

    public Integer getIDPortal() {
        return iDPortal;
    }

    public void setIDPortal(Integer iDPortal) {
        this.iDPortal = iDPortal;
    }

    public String getIDUsuario() {
        return iDUsuario;
    }

    public void setIDUsuario(String iDUsuario) {
        this.iDUsuario = iDUsuario;
    }

    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }

    public Integer getIDInmobiliaria() {
        return iDInmobiliaria;
    }

    public void setIDInmobiliaria(Integer iDInmobiliaria) {
        this.iDInmobiliaria = iDInmobiliaria;
    }

    public String getIDPromocionMadre() {
        return iDPromocionMadre;
    }

    public void setIDPromocionMadre(String iDPromocionMadre) {
        this.iDPromocionMadre = iDPromocionMadre;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getNombreZona() {
        return nombreZona;
    }

    public void setNombreZona(String nombreZona) {
        this.nombreZona = nombreZona;
    }

    public Integer getCalleID() {
        return calleID;
    }

    public void setCalleID(Integer calleID) {
        this.calleID = calleID;
    }

    public String getCalleNombre() {
        return calleNombre;
    }

    public void setCalleNombre(String calleNombre) {
        this.calleNombre = calleNombre;
    }

    public String getCalleNumeroID() {
        return calleNumeroID;
    }

    public void setCalleNumeroID(String calleNumeroID) {
        this.calleNumeroID = calleNumeroID;
    }

    public String getCalleNumero() {
        return calleNumero;
    }

    public void setCalleNumero(String calleNumero) {
        this.calleNumero = calleNumero;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getAlturaTecho() {
        return alturaTecho;
    }

    public void setAlturaTecho(String alturaTecho) {
        this.alturaTecho = alturaTecho;
    }

    public Boolean getObraNueva() {
        return obraNueva;
    }

    public void setObraNueva(Boolean obraNueva) {
        this.obraNueva = obraNueva;
    }

    public Boolean getParking() {
        return parking;
    }

    public void setParking(Boolean parking) {
        this.parking = parking;
    }

    public Boolean getTrastero() {
        return trastero;
    }

    public void setTrastero(Boolean trastero) {
        this.trastero = trastero;
    }

    public Boolean getJardin() {
        return jardin;
    }

    public void setJardin(Boolean jardin) {
        this.jardin = jardin;
    }

    public Boolean getMuelleCarga() {
        return muelleCarga;
    }

    public void setMuelleCarga(Boolean muelleCarga) {
        this.muelleCarga = muelleCarga;
    }

    public Boolean getGrua() {
        return grua;
    }

    public void setGrua(Boolean grua) {
        this.grua = grua;
    }

    public Integer getPlanta() {
        return planta;
    }

    public void setPlanta(Integer planta) {
        this.planta = planta;
    }

    public Boolean getUrbanizado() {
        return urbanizado;
    }

    public void setUrbanizado(Boolean urbanizado) {
        this.urbanizado = urbanizado;
    }

    public Boolean getEscaparate() {
        return escaparate;
    }

    public void setEscaparate(Boolean escaparate) {
        this.escaparate = escaparate;
    }

    public Integer getPlazasMinimas() {
        return plazasMinimas;
    }

    public void setPlazasMinimas(Integer plazasMinimas) {
        this.plazasMinimas = plazasMinimas;
    }

    public Boolean getCerrado() {
        return cerrado;
    }

    public void setCerrado(Boolean cerrado) {
        this.cerrado = cerrado;
    }

    public Boolean getEnPlantaBaja() {
        return enPlantaBaja;
    }

    public void setEnPlantaBaja(Boolean enPlantaBaja) {
        this.enPlantaBaja = enPlantaBaja;
    }

    public Boolean getEnTraspaso() {
        return enTraspaso;
    }

    public void setEnTraspaso(Boolean enTraspaso) {
        this.enTraspaso = enTraspaso;
    }

    public Boolean getEnVenta() {
        return enVenta;
    }

    public void setEnVenta(Boolean enVenta) {
        this.enVenta = enVenta;
    }

    public Boolean getEnAlquiler() {
        return enAlquiler;
    }

    public void setEnAlquiler(Boolean enAlquiler) {
        this.enAlquiler = enAlquiler;
    }

    public Boolean getOpcionACompra() {
        return opcionACompra;
    }

    public void setOpcionACompra(Boolean opcionACompra) {
        this.opcionACompra = opcionACompra;
    }

    public Boolean getAlquilerTemporal() {
        return alquilerTemporal;
    }

    public void setAlquilerTemporal(Boolean alquilerTemporal) {
        this.alquilerTemporal = alquilerTemporal;
    }

    public Float getPrecio() {
        return precio;
    }

    /**
     * The operation type is read before the try block, so its rental check follows
     * getTipoOperacion's order. A listing that is both for sale and for rent therefore gets no
     * monthly suffix.
     */
    public String getPrecioFormatted() {
        String tipoOp = getTipoOperacion();
        String precioFormatted = null;
        try {
            // The Float is unboxed for the comparison, so 0.0f matches 0 and also gives the
            // translated "a_consultar" text.
            if (precio==null || precio==0) {
                precioFormatted = Translation.getInstance().get("a_consultar");
            } else {
                // The number goes in as Float.toString text. For example, 850f is passed as
                // "850.0", and any thousands or decimal formatting is left to Utils.formatPrice.
                precioFormatted = Utils.formatPrice(Float.toString(precio));
                // Only "enAlquiler" and "alquilerTemporal" add "/" and the translated "mes". For
                // example, 850f for rent becomes the formatted price followed by "/" and that
                // word.
                if (tipoOp.equals("alquilerTemporal") || tipoOp.equals("enAlquiler")) {
                    precioFormatted = precioFormatted + "/" + Translation.getInstance().get("mes");
                }
            }
        } catch (Exception e) {
            // A stack trace is printed only when the exception carries a message.
            if(e.getMessage() != null){
                e.printStackTrace();
            }
            // Fallback after any failure: the formatted price with no suffix, or null when precio
            // is null.
            if(precio!=null){
                precioFormatted = Utils.formatPrice(Float.toString(precio));
            }
        }
        return precioFormatted;
    }

    public void setPrecio(Float precio) {
        this.precio = precio;
    }

    public Boolean getOcultarPrecio() {
        return ocultarPrecio;
    }

    public void setOcultarPrecio(Boolean ocultarPrecio) {
        this.ocultarPrecio = ocultarPrecio;
    }

    public Float getSuperficieTotal() {
        return superficieTotal;
    }

    public void setSuperficieTotal(Float superficieTotal) {
        this.superficieTotal = superficieTotal;
    }

    public Float getSuperficieSolar() {
        return superficieSolar;
    }

    public void setSuperficieSolar(Float superficieSolar) {
        this.superficieSolar = superficieSolar;
    }

    public Float getSuperficieUtil() {
        return superficieUtil;
    }

    public void setSuperficieUtil(Float superficieUtil) {
        this.superficieUtil = superficieUtil;
    }

    public Integer getSuperficieEdificable() {
        return superficieEdificable;
    }

    public void setSuperficieEdificable(Integer superficieEdificable) {
        this.superficieEdificable = superficieEdificable;
    }

    public String getTipoSuperficieSolar() {
        return tipoSuperficieSolar;
    }

    public void setTipoSuperficieSolar(String tipoSuperficieSolar) {
        this.tipoSuperficieSolar = tipoSuperficieSolar;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * Formatting runs at most once per instance. The flag is set after the call, even when
     * formatCaracteristicas stopped early on an exception it caught, so a partly formatted list is
     * kept as it is.
     */
    public List<Caracteristica> getCaracteristicas() {
        if (!caractFormat) {
            formatCaracteristicas();
            caractFormat=true;
        }
        return caracteristicas;
    }

    /**
     * The flag caractFormat is not reset here. A list set after the first getCaracteristicas call
     * is returned unformatted, and one set before that call is formatted on the first read.
     */
    public void setCaracteristicas(List<Caracteristica> caracteristicas) {
        this.caracteristicas = caracteristicas;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
    

    public Ubicacion getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(Ubicacion ubicacion) {
        this.ubicacion = ubicacion;
    }

    public Boolean getAnuncioDestacado() {
        return anuncioDestacado;
    }

    public void setAnuncioDestacado(Boolean anuncioDestacado) {
        this.anuncioDestacado = anuncioDestacado;
    }
    
    /**
     * Null text fields print as "null" through %s. With tipoInmueble "Piso", a translation T,
     * nombreZona "Centro" and municipio "Madrid", the title is "Piso T Centro, Madrid".
     */
    public String getTitleAnuncio() throws Exception{
        String title="";
        title = String.format("%s %s %s, %s",this.tipoInmueble,Translation.getInstance().get("titulo_detalle_en"),this.nombreZona,getZonaMasDetalleContent());
        return title;
    }

    /**
     * Uses the same order of checks as getZonaMasDetalleContent, so the label always names the
     * level whose value that method returns. If all four strings are empty, it returns "".
     */
    public String getZonaMasDetalleTitle() throws Exception{
        String title="";
        // Order of precedence: municipio, then localidad, then the GPS4 district, then the GPS3
        // neighbourhood. The first non-empty one wins.
        if (!this.zona.getMunicipio().equals("")) {
            title = Translation.getInstance().get("municipio");
        } else if (!this.zona.getLocalidad().equals("")) {
            title = Translation.getInstance().get("localidad");
        }else if (!this.zona.getGPS4Distrito().equals("")) {
            title = Translation.getInstance().get("distrito");
        }else if (!this.zona.getGPS3Barrio().equals("")) {
            title = Translation.getInstance().get("barrio");
        }
        return title;
    }
    /**
     * Returns the most general non-empty zone level. For example, with municipio "" and localidad
     * "X", the result is "X". When all four are empty, it returns "".
     */
    public String getZonaMasDetalleContent(){
        String content="";
        if (!this.zona.getMunicipio().equals("")) {
            content = this.zona.getMunicipio();
        } else if (!this.zona.getLocalidad().equals("")) {
            content = this.zona.getLocalidad();
        }else if (!this.zona.getGPS4Distrito().equals("")) {
            content = this.zona.getGPS4Distrito();
        }else if (!this.zona.getGPS3Barrio().equals("")) {
            content = this.zona.getGPS3Barrio();
        }
        return content;
    }

    /**
     * Not idempotent: a second pass appends " m2" again, for example "90 m2 m2". It is normally
     * reached only through getCaracteristicas, whose caractFormat flag prevents that.
     */
    public void formatCaracteristicas() {
        try {
            for (int i = 0; i < this.caracteristicas.size(); i++) {
                String name = this.caracteristicas.get(i).getName();
                // Counts and floor numbers keep their raw value. For example, "Planta" with "1"
                // stays "1" instead of becoming the translated yes.
                if (!name.equals("NumHabitaciones") && !name.equals("NumBanos") && !name.equals("Planta")) {
                    // The match is a case-sensitive substring check on both capitalizations, so
                    // any surface entry, such as "SuperficieTotal" "90", becomes "90 m2".
                    if (name.contains("Superfic") || name.contains("superfic")) {
                        this.caracteristicas.get(i).setValue(TextUtils.concat(this.caracteristicas.get(i).getValue(), " ", "m2").toString());
                    } else if (this.caracteristicas.get(i).getValue().equals("true") || this.caracteristicas.get(i).getValue().equals("1")) {
                        this.caracteristicas.get(i).setValue(Translation.getInstance().get("si"));
                    } else if (this.caracteristicas.get(i).getValue().equals("false") || this.caracteristicas.get(i).getValue().equals("0")) {
                        this.caracteristicas.get(i).setValue(Translation.getInstance().get("no"));
                    }
                }
            }
        } catch (Exception e) {
            if(e.getMessage() != null){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads through getCaracteristicas, so the value returned is the formatted one, such as "90
     * m2" rather than "90". Returns null when no entry has that name.
     */
    public String findValueInCaracteristicasByName(String m_name) {
        Boolean encontrado = false;
        String sol = null;
        List<Caracteristica> list = getCaracteristicas();
        int n = list.size();
        // The loop stops at the first match, so with duplicate names the earliest entry wins. A
        // null m_name never matches, and the method returns null.
        for (int i = 0; !encontrado && i < n; i++) {
            Caracteristica miC = list.get(i);
            if (miC.getName().equals(m_name)) {
                encontrado = true;
                sol = miC.getValue();
            }
        }
        return sol;
    }
    /**
     * Returns the list's own entry rather than a copy, or null when no entry has the name. The
     * first match wins, as in findValueInCaracteristicasByName.
     */
    public Caracteristica findCaracteristicaByName(String m_name) {
        Boolean encontrado = false;
        Caracteristica car = null;
        List<Caracteristica> list = getCaracteristicas();
        int n = list.size();
        for (int i = 0; !encontrado && i < n; i++) {
            Caracteristica miC = list.get(i);
            if (miC.getName().equals(m_name)) {
                encontrado = true;
                car = miC;
            }
        }
        return car;
    }

    /**
     * Output order is state, consumption category, consumption value, emissions category,
     * emissions value. Any that are absent are skipped.
     */
    public ArrayList<Caracteristica> getCaracteristicasEnergeticas() {
        ArrayList<Caracteristica> listCaractEnergeticas = new ArrayList<>();
        // Forces the one-time formatting before the lookups. The size itself is discarded.
        getCaracteristicas().size();
        Caracteristica car_energiaEstado = findCaracteristicaByName("EnergiaEstado");
        Caracteristica car_energiaConsumoCategoria = findCaracteristicaByName("EnergiaConsumoCategoria");
        Caracteristica car_energiaConsumoValor = findCaracteristicaByName("EnergiaConsumoValor");
        Caracteristica car_energiaEmisionesCategoria = findCaracteristicaByName("EnergiaEmisionesCategoria");
        Caracteristica car_energiaEmisionesValor = findCaracteristicaByName("EnergiaEmisionesValor");
        if (car_energiaEstado != null) {
            listCaractEnergeticas.add(car_energiaEstado);
        }
        if (car_energiaConsumoCategoria != null) {
            try {
                // When the consumption value is only the unit with no number before it, and the
                // category was turned into the translated yes by formatting, the category is shown
                // as "-". The change is made on the shared entry, so later reads of the listing
                // see "-" too.
                if (car_energiaConsumoValor.getValue().equals(" kwh/m2")) {
                    if (car_energiaConsumoCategoria.getValue().equals(Translation.getInstance().get("si"))) {
                        car_energiaConsumoCategoria.setValue("-");
                    }
                }
                // The add comes after the value check inside the try block. If EnergiaConsumoValor
                // is absent, that check throws, and the category is left out of the result.
                listCaractEnergeticas.add(car_energiaConsumoCategoria);
            } catch (Exception e) {
                if(e.getMessage() != null)
                    e.printStackTrace();
            }

        }
        if (car_energiaConsumoValor != null) {
            listCaractEnergeticas.add(car_energiaConsumoValor);
        }
        if (car_energiaEmisionesCategoria != null) {
            try {
                // Same rule for emissions: a unit-only value turns a yes category into "-".
                // Without an EnergiaEmisionesValor entry, the category is dropped because of the
                // caught exception.
                if (car_energiaEmisionesValor.getValue().equals(" Kg CO2/m2")) {
                    if (car_energiaEmisionesCategoria.getValue().equals(Translation.getInstance().get("si"))) {
                        car_energiaEmisionesCategoria.setValue("-");
                    }
                }
                listCaractEnergeticas.add(car_energiaEmisionesCategoria);
            } catch (Exception e) {
                if(e.getMessage() != null)
                e.printStackTrace();
            }
        }
        if (car_energiaEmisionesValor != null) {
            listCaractEnergeticas.add(car_energiaEmisionesValor);
        }
        return listCaractEnergeticas;
    }

    /**
     * Builds the display list in this order: reference, price, baths, rooms, total surface, then
     * every remaining entry whose name does not contain "Energia". For example, [EnergiaEstado,
     * NumBanos, SuperficieTotal, Planta] becomes [referencia, precio, NumBanos, SuperficieTotal,
     * Planta].
     */
    public ArrayList<Caracteristica> getCaracteristicasNoEnergeticas() {
        ArrayList<Caracteristica> listCaractNoEnergeticas = new ArrayList<>();
        List<Caracteristica> list = getCaracteristicas();
        // These two entries are created fresh for each call and never stored in caracteristicas.
        // The price value is null when getPrecioFormatted falls back with no precio.
        listCaractNoEnergeticas.add(new Caracteristica("referencia","referencia",getReferencia()));
        listCaractNoEnergeticas.add(new Caracteristica("precio","precio",getPrecioFormatted()));
        // Only the first entry with each of these names is placed up front.
        Caracteristica car_banos = findCaracteristicaByName("NumBanos");
        Caracteristica car_habitaciones = findCaracteristicaByName("NumHabitaciones");
        Caracteristica car_superficie = findCaracteristicaByName("SuperficieTotal");
        
        if (car_banos != null) {
            listCaractNoEnergeticas.add(car_banos);
        }
        if (car_habitaciones != null) {
            listCaractNoEnergeticas.add(car_habitaciones);
        }
        if (car_superficie != null) {
            listCaractNoEnergeticas.add(car_superficie);
        }
        // The loop also excludes the three names placed up front, so duplicates with those names
        // are dropped rather than listed twice. The "Energia" test is a case-sensitive substring
        // match.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getName().contains("Energia") && !list.get(i).getName().equals("NumBanos") && 
                    !list.get(i).getName().equals("NumHabitaciones") && !list.get(i).getName().equals("SuperficieTotal")
                    ) {
                listCaractNoEnergeticas.add(list.get(i));
            }
        }
        return listCaractNoEnergeticas;
    }

    /**
     * Flags are checked in order, so a listing that is both for sale and for rent reports
     * "enVenta". When none of the three is true, the result is "enTraspaso" without reading
     * enTraspaso. A flag missing from the listing counts as false.
     */
    public String getTipoOperacion(){
        if(Boolean.TRUE.equals(this.enVenta)){
            return "enVenta";
        }else if(Boolean.TRUE.equals(this.enAlquiler)){
            return  "enAlquiler";
        }else if(Boolean.TRUE.equals(this.alquilerTemporal)){
            return "alquilerTemporal"; 
        }else{
            return "enTraspaso";
        }
    }
}
