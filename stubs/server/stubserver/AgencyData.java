// Stand-in for the agency's web server: loads stubs/server/data/agency.json and computes every
// answer of the stub (lists, listing search, listing JSON) from that data and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AgencyData {
    /** A place of the location tree: depth 0 province, 1 town, 2 zone (situacion), 3 neighbourhood (barrio). */
    record Node(String id, String name, Node parent, int depth) {
        boolean within(String ancestorId) {
            for (Node n = this; n != null; n = n.parent) if (n.id.equals(ancestorId)) return true;
            return false;
        }
        Node at(int d) {
            for (Node n = this; n != null; n = n.parent) if (n.depth == d) return n;
            return null;
        }
    }

    /** Narrowing of a search: null fields mean "any". */
    record Filter(String op, String typeId, String familyId) {}

    final JsonObject root;
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, JsonObject> families = new LinkedHashMap<>();
    final Map<String, JsonObject> types = new LinkedHashMap<>();
    final Map<String, String> familyOfType = new LinkedHashMap<>();

    AgencyData(Path file) throws IOException {
        root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("ubicaciones")) addNode(e.getAsJsonObject(), null, 0);
        for (JsonElement e : root.getAsJsonArray("familias")) {
            JsonObject f = e.getAsJsonObject();
            families.put(s(f, "id"), f);
            for (JsonElement t : f.getAsJsonArray("tipos")) {
                types.put(s(t.getAsJsonObject(), "id"), t.getAsJsonObject());
                familyOfType.put(s(t.getAsJsonObject(), "id"), s(f, "id"));
            }
        }
    }

    private void addNode(JsonObject o, Node parent, int depth) {
        Node n = new Node(s(o, "id"), s(o, "nombre"), parent, depth);
        nodes.put(n.id, n);
        if (o.has("hijos")) for (JsonElement c : o.getAsJsonArray("hijos")) addNode(c.getAsJsonObject(), n, depth + 1);
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean isAll(String v) {
        return v == null || v.isEmpty() || v.equalsIgnoreCase("All") || v.equals("-1") || v.equals("0");
    }

    List<JsonObject> listings() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("anuncios")) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject listing(String id) {
        for (JsonObject l : listings()) if (s(l, "ID").equals(id)) return l;
        return null;
    }

    /** Text of a key in a language, from translations first, then translationws (as the app reads them). */
    String tr(String lang, String key) {
        for (String table : new String[] {"translations", "translationws"}) {
            JsonObject t = root.getAsJsonObject(table).getAsJsonObject(lang);
            if (t != null && t.has(key)) return t.get(key).getAsString();
        }
        return key;
    }

    Node place(JsonObject listing) {
        return nodes.get(s(listing, "zona"));
    }

    boolean matches(JsonObject l, Filter f) {
        if (f.op != null && !s(l, "operacion").equals(f.op)) return false;
        if (f.typeId != null && !s(l, "tipo").equals(f.typeId)) return false;
        return f.familyId == null || f.familyId.equals(familyOfType.get(s(l, "tipo")));
    }

    /** Operations: "All" first, then every operation of the data. */
    JsonObject operations(String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("All", tr(lang, "todos"));
        for (JsonElement e : root.getAsJsonArray("operaciones")) o.addProperty(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), lang));
        return o;
    }

    /** Types that have a listing in the operation; flat (id to name, "All" first) or the family tree; [] when none. */
    JsonElement propertyTypes(String op, String lang, boolean familyTree) {
        Filter f = new Filter(isAll(op) ? null : op, null, null);
        List<String> present = new ArrayList<>();
        for (String tid : types.keySet())
            for (JsonObject l : listings()) if (matches(l, f) && s(l, "tipo").equals(tid)) { present.add(tid); break; }
        if (present.isEmpty()) return new JsonArray();
        if (!familyTree) {
            JsonObject o = new JsonObject();
            o.addProperty("All", tr(lang, "todos"));
            for (String tid : present) o.addProperty(tid, s(types.get(tid), lang));
            return o;
        }
        JsonObject fams = new JsonObject(), tipos = new JsonObject();
        for (Map.Entry<String, JsonObject> fam : families.entrySet()) {
            JsonObject byName = new JsonObject();
            for (String tid : present) if (familyOfType.get(tid).equals(fam.getKey())) byName.addProperty(s(types.get(tid), lang), tid);
            if (byName.size() == 0) continue;
            fams.addProperty(fam.getKey(), s(fam.getValue(), lang));
            tipos.add(fam.getKey(), byName);
        }
        JsonObject o = new JsonObject();
        o.add("familias", fams);
        o.add("tipos", tipos);
        return o;
    }

    /** Places of one depth under the given parents ("All"-like parents ignored) that hold a matching listing. */
    JsonObject places(int depth, List<String> parents, Filter f, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("All", tr(lang, depth == 3 ? "todos" : "todas"));
        for (Node n : nodes.values()) {
            if (n.depth != depth) continue;
            boolean ok = true;
            for (String p : parents) if (!isAll(p) && !n.within(p)) ok = false;
            if (!ok) continue;
            for (JsonObject l : listings()) {
                Node at = place(l);
                if (at != null && at.within(n.id) && matches(l, f)) { o.addProperty(n.id, n.name); break; }
            }
        }
        return o;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    static double surface(JsonObject l) {
        JsonObject c = l.getAsJsonObject("caracteristicas");
        for (String k : new String[] {"SuperficieTotal", "SuperficieUtil", "SuperficieSolar"})
            if (c.has(k) && !s(c, k).isEmpty()) return Double.parseDouble(s(c, k));
        return 0;
    }

    /** The listing search of api/anunciosNuevo: {TotalResults, Results, Error:{Messages}}. */
    JsonObject search(Map<String, String> q, String lang, String base) {
        String op = q.get("IdTipoOperacion"), type = q.get("IdTipoInmueble"), fam = q.get("FamiliaTipoInmueble");
        Filter f = new Filter(isAll(op) ? null : op, isAll(type) ? null : type, isAll(fam) ? null : fam);
        String zone = q.get("CodigoZonaGeo");
        double max = isAll(q.get("PrecioMax")) ? -1 : num(q.get("PrecioMax"), -1);
        Double lat = q.containsKey("Latitud") ? num(q.get("Latitud"), Double.NaN) : null;
        Double lon = q.containsKey("Longitud") ? num(q.get("Longitud"), Double.NaN) : null;
        boolean near = lat != null && lon != null && !lat.isNaN() && !lon.isNaN();
        double radius = num(q.get("Radio"), 5);
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> dist = new LinkedHashMap<>();
        for (JsonObject l : listings()) {
            if (!matches(l, f)) continue;
            Node at = place(l);
            if (!isAll(zone) && (at == null || !at.within(zone))) continue;
            double price = l.get("Precio").getAsDouble();
            if (max >= 0 && (price <= 0 || price > max)) continue;
            if (near) {
                double d = km(lat, lon, l.get("latitud").getAsDouble(), l.get("longitud").getAsDouble());
                if (d > radius) continue;
                dist.put(l, d);
            }
            found.add(l);
        }
        String field = q.getOrDefault("CampoOrden", "");
        Comparator<JsonObject> order = null;
        if (field.equalsIgnoreCase("precio")) order = Comparator.comparingDouble(l -> l.get("Precio").getAsDouble());
        else if (field.equalsIgnoreCase("superficie")) order = Comparator.comparingDouble(AgencyData::surface);
        else if (near) order = Comparator.comparingDouble(dist::get);
        if (order != null) {
            if ("desc".equalsIgnoreCase(q.get("DireccionOrden"))) order = order.reversed();
            found.sort(order);
        }
        int perPage = (int) Math.max(1, num(q.get("AnunciosPorParrilla"), 10));
        int page = (int) Math.max(0, num(q.get("Pagina"), 0));
        JsonObject out = new JsonObject();
        out.addProperty("TotalResults", found.size());
        JsonArray results = new JsonArray();
        for (int i = page * perPage; i < Math.min(found.size(), (page + 1) * perPage); i++)
            results.add(toJson(found.get(i), lang, base, dist.get(found.get(i))));
        out.add("Results", results);
        JsonObject error = new JsonObject();
        JsonArray messages = new JsonArray();
        if (found.isEmpty()) messages.add(tr(lang, "ws_sin_resultados"));
        error.add("Messages", messages);
        out.add("Error", error);
        return out;
    }

    static double num(String v, double dflt) {
        try {
            return v == null ? dflt : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** One listing in the shape of the app's Anuncio model, texts in the given language. */
    JsonObject toJson(JsonObject l, String lang, String base, Double distance) {
        JsonObject a = new JsonObject();
        String op = s(l, "operacion"), tid = s(l, "tipo"), fid = familyOfType.get(tid);
        boolean temporal = l.has("alquilerTemporal") && l.get("alquilerTemporal").getAsBoolean();
        JsonObject c = l.getAsJsonObject("caracteristicas");
        Node at = place(l), town = at.at(1), zone = at.at(2), barrio = at.at(3);
        String zoneName = (barrio != null ? barrio.name : zone.name) + ", " + town.name;
        String street = s(l, "calleNombre"), number = s(l, "calleNumero");
        a.addProperty("ID", s(l, "ID"));
        a.addProperty("IDPortal", 1);
        a.addProperty("IDUsuario", s(root.getAsJsonObject("agencia"), "IdUsuario"));
        a.addProperty("IDInmobiliaria", root.getAsJsonObject("agencia").get("IdUsuario").getAsInt());
        a.addProperty("codigoFamilia", Integer.parseInt(fid));
        a.addProperty("codigoTipoInmueble", Integer.parseInt(tid));
        a.addProperty("FamiliaTipoInmueble", s(families.get(fid), lang));
        a.addProperty("TipoInmueble", s(types.get(tid), lang));
        a.addProperty("referencia", s(l, "referencia"));
        a.addProperty("NombreZona", zoneName);
        a.addProperty("calleNombre", street);
        a.addProperty("calleNumero", number);
        a.addProperty("Direccion", number.isEmpty() ? street : street + ", " + number);
        a.addProperty("descripcion", s(l.getAsJsonObject("descripcion"), lang));
        a.addProperty("obraNueva", l.has("obraNueva") && l.get("obraNueva").getAsBoolean());
        a.addProperty("parking", "true".equals(s(c, "Garaje")) || tid.equals("6"));
        a.addProperty("trastero", "true".equals(s(c, "Trastero")));
        a.addProperty("jardin", "true".equals(s(c, "Jardin")));
        a.addProperty("escaparate", "true".equals(s(c, "Escaparate")));
        if (c.has("Planta")) a.addProperty("planta", Integer.parseInt(s(c, "Planta")));
        a.addProperty("enVenta", op.equals("4"));
        a.addProperty("enAlquiler", op.equals("3") && !temporal);
        a.addProperty("alquilerTemporal", op.equals("3") && temporal);
        a.addProperty("enTraspaso", op.equals("5"));
        a.addProperty("opcionACompra", false);
        a.addProperty("Precio", l.get("Precio").getAsFloat());
        a.addProperty("ocultarPrecio", l.get("Precio").getAsDouble() <= 0);
        for (String k : new String[] {"SuperficieTotal", "SuperficieUtil", "SuperficieSolar"})
            if (c.has(k)) a.addProperty(Character.toLowerCase(k.charAt(0)) + k.substring(1), Float.parseFloat(s(c, k)));
        a.addProperty("situacion", zone.name);
        a.addProperty("AnuncioDestacado", l.has("destacado") && l.get("destacado").getAsBoolean());
        JsonArray fotos = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("fotos")) {
            JsonArray rutas = new JsonArray();
            rutas.add(base + "/imgs/fotos/" + e.getAsString() + "_t.png");
            rutas.add(base + "/imgs/fotos/" + e.getAsString() + ".png");
            JsonObject foto = new JsonObject();
            foto.add("rutas", rutas);
            fotos.add(foto);
        }
        a.add("fotos", fotos);
        JsonArray feats = new JsonArray();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            String value = e.getValue().getAsString();
            if (e.getKey().equals("EnergiaConsumoValor")) value = value + " kwh/m2";
            if (e.getKey().equals("EnergiaEmisionesValor")) value = value + " Kg CO2/m2";
            JsonObject feat = new JsonObject();
            feat.addProperty("name", e.getKey());
            feat.addProperty("label", tr(lang, e.getKey()));
            feat.addProperty("value", value);
            feats.add(feat);
        }
        a.add("caracteristicas", feats);
        JsonObject u = new JsonObject();
        u.addProperty("direccion", street);
        u.addProperty("calleNombre", street);
        if (!number.isEmpty()) u.addProperty("calleNumero", number);
        u.addProperty("latitud", l.get("latitud").getAsString());
        u.addProperty("longitud", l.get("longitud").getAsString());
        u.addProperty("niveldetalledireccion", s(l, "niveldetalledireccion"));
        u.addProperty("distanciaDesdePosicion", distance == null ? "" : String.format(Locale.ROOT, "%.2f", distance));
        u.addProperty("nombreZona", zoneName);
        a.add("ubicacion", u);
        JsonObject z = new JsonObject();
        Node province = at.at(0);
        z.addProperty("municipio", town.name.equals(province.name) ? "" : town.name);
        z.addProperty("localidad", "");
        z.addProperty("GPS4Distrito", town.name.equals(province.name) ? zone.name : "");
        z.addProperty("GPS3Barrio", barrio != null ? barrio.name : "");
        a.add("zona", z);
        return a;
    }
}
