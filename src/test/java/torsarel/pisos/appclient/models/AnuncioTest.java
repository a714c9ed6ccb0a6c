/*
 * Tests of how Anuncio turns listing JSON, parsed with Gson, into shown values: features with
 * units and yes or no, energy rows, the most detailed zone level and the operation type. Before
 * each test the shared state is reset and the menu is started.
 */
package torsarel.pisos.appclient.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import torsarel.pisos.appclient.AppTestSupport;

/** The listing rules the list and the detail rest on, with the translations MenuActivity loads. */
@RunWith(RobolectricTestRunner.class)
public class AnuncioTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
        AppTestSupport.startMenu();
    }

    private static Anuncio anuncio(String json) {
        // Single quotes become double quotes so the JSON can be written in Java strings without
        // escapes; a value containing an apostrophe would therefore break the JSON.
        return new Gson().fromJson(json.replace('\'', '"'), Anuncio.class);
    }

    private static List<String> values(List<Caracteristica> list) {
        List<String> values = new ArrayList<>();
        for (Caracteristica c : list) values.add(c.getName() + "=" + c.getValue());
        return values;
    }

    @Test
    public void featuresGetUnitsAndTranslatedYesNoOnceButCountsStayNumbers() {
        Anuncio a = anuncio("{'caracteristicas':[{'name':'SuperficieTotal','value':'85'},{'name':'Ascensor','value':'true'},"
                + "{'name':'Terraza','value':'0'},{'name':'NumBanos','value':'1'}]}");
        // The first result is discarded. The assertion reads a second call, so units and Sí/No
        // must be added only once and not again on each call.
        a.getCaracteristicas();

        // 85 gets " m2", "true" becomes Sí, "0" becomes No, and the count NumBanos = 1 stays 1
        // rather than being read as a yes.
        assertEquals("[SuperficieTotal=85 m2, Ascensor=Sí, Terraza=No, NumBanos=1]", values(a.getCaracteristicas()).toString());
    }

    @Test
    public void energyCategoryWithOnlyTheUnitAsValueShowsADashAndOneWithoutValueIsLeftOut() {
        Anuncio a = anuncio("{'caracteristicas':[{'name':'EnergiaConsumoCategoria','value':'1'},{'name':'EnergiaConsumoValor','value':' kwh/m2'},"
                + "{'name':'EnergiaEmisionesCategoria','value':'E'}]}");

        // The consumption category 1 shows as "-", its value that holds only the unit stays, and
        // the emissions category E, which has no value row, is left out.
        assertEquals("[EnergiaConsumoCategoria=-, EnergiaConsumoValor= kwh/m2]", values(a.getCaracteristicasEnergeticas()).toString());
    }

    @Test
    public void zoneDetailTakesTheFirstFilledLevelAndOperationTheFirstTrueFlag() throws Exception {
        Anuncio a = anuncio("{'zona':{'municipio':'','localidad':'','GPS4Distrito':'Centro','GPS3Barrio':'Sol'},"
                + "'enVenta':false,'enAlquiler':false,'alquilerTemporal':true}");

        // Municipio and localidad are empty, so the district Centro is the first filled level,
        // ahead of the barrio Sol.
        assertEquals("Distrito", a.getZonaMasDetalleTitle());
        assertEquals("Centro", a.getZonaMasDetalleContent());
        assertEquals("alquilerTemporal", a.getTipoOperacion());
        // When both flags are true, enVenta wins, so it is checked before enAlquiler.
        assertEquals("enVenta", anuncio("{'enVenta':true,'enAlquiler':true}").getTipoOperacion());
        assertEquals("enAlquiler", anuncio("{'enAlquiler':true}").getTipoOperacion());
    }
}
