// Stand-in for the agency's web server: a small working replacement of the server the app talks to
// (configuration, agency, menus, filter lists, listing search, pages, images and contact forms),
// answering from stubs/server/data/agency.json. Run: java stubserver.AgencyServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class AgencyServer {
    public static final int DEFAULT_PORT = 80;
    static final String API_PATH = "apiapp";
    static final List<String> FORMS = List.of("contactoAgencia", "contactoCaptacion", "contactoInmueble");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static CountDownLatch stopped;
    private static volatile int port = DEFAULT_PORT;
    private static volatile AgencyData data;
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, List<Map<String, String>>> MESSAGES = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, JsonElement> CONFIG_OVERRIDES = Collections.synchronizedMap(new LinkedHashMap<>());

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
        static Reply text(int status, String type, String s) {
            return new Reply(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(status, o);
        }
    }

    private AgencyServer() {}

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Agency stub server on http://localhost:" + port + " (data " + dataDir().toAbsolutePath() + ")");
        stopped.await();
    }

    public static synchronized void start() {
        start(DEFAULT_PORT);
    }

    private static synchronized void start(int p) {
        if (server != null) return;
        try {
            data = new AgencyData(dataDir().resolve("agency.json"));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            s.createContext("/", AgencyServer::handle);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "agency-stub");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            port = p;
            stopped = new CountDownLatch(1);
        } catch (IOException e) {
            throw new IllegalStateException("Agency stub server cannot start (port " + p + ", data " + dataDir().toAbsolutePath() + "): " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        stopped.countDown();
    }

    /** Query parameters of each form message received at contactoAgencia, contactoCaptacion or contactoInmueble, in order. */
    public static List<Map<String, String>> messages(String endpoint) {
        List<Map<String, String>> list = MESSAGES.get(endpoint);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> m : list) copy.add(new LinkedHashMap<>(m));
            return copy;
        }
    }

    /** Path and query (as sent) of every request received, in order. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRecords() {
        REQUESTS.clear();
        MESSAGES.clear();
    }

    /** Overrides one field of the configuration answer (e.g. "filtro_familia" "1", "filtro_barrio" "1"). */
    public static void setConfig(String field, Object value) {
        CONFIG_OVERRIDES.put(field, GSON.toJsonTree(value));
    }

    public static void resetConfig() {
        CONFIG_OVERRIDES.clear();
    }

    static Path dataDir() {
        return Path.of(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    /** The configuration as answered: data fields, own host:port as url_real, then the test overrides. */
    private static JsonObject config() {
        JsonObject c = data.root.getAsJsonObject("configuracion").deepCopy();
        c.addProperty("url_real", port == 80 ? "localhost" : "localhost:" + port);
        synchronized (CONFIG_OVERRIDES) {
            CONFIG_OVERRIDES.forEach(c::add);
        }
        return c;
    }

    private static String conf(String field) {
        return AgencyData.s(config(), field);
    }

    private static String apiKey() {
        return data.root.get("apiKey").getAsString();
    }

    private static String lang(String l) {
        for (JsonElement e : config().getAsJsonArray("idiomas_web")) if (e.getAsString().equals(l)) return l;
        return conf("idioma_principal");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            REQUESTS.add(path + (query != null ? "?" + query : ""));
            List<String> seg = new ArrayList<>();
            for (String s : path.substring(1).split("/", -1)) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            Map<String, String> q = new LinkedHashMap<>();
            if (query != null) for (String kv : query.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                q.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            r = ex.getRequestMethod().equals("GET") ? route(seg, q) : Reply.error(405, "GET only");
        } catch (RuntimeException e) {
            r = Reply.error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private static Reply route(List<String> seg, Map<String, String> q) throws IOException {
        String first = seg.get(0), second = seg.size() > 1 ? seg.get(1) : "";
        if (first.equals(API_PATH)) return appApi(second, seg.subList(Math.min(2, seg.size()), seg.size()));
        if (first.equals("api") && FORMS.contains(second) && seg.size() == 2) return form(second, q);
        if (first.equals("api")) return api(second, seg.subList(Math.min(2, seg.size()), seg.size()), q);
        if (first.equals("imgs")) return image(seg);
        if (seg.size() == 1 && data.root.getAsJsonObject("paginas").has(first)) return page(first, lang(q.get("lang")));
        return Reply.error(404, "Not found");
    }

    /** {ApiPath}/configuracion/{key}, {ApiPath}/agencia/{key}/{web}, {ApiPath}/menu/{key}/{lang}. */
    private static Reply appApi(String name, List<String> a) {
        if (a.isEmpty() || !a.get(0).equals(apiKey())) return Reply.error(403, "Invalid api key");
        switch (name) {
            case "configuracion":
                if (a.size() != 1) break;
                JsonObject c = config();
                c.add("translations", data.root.get("translations"));
                c.add("translationws", data.root.get("translationws"));
                return Reply.json(200, c);
            case "agencia":
                if (a.size() != 2) break;
                if (!a.get(1).equals(conf("id_web"))) return Reply.error(404, "Unknown web " + a.get(1));
                JsonObject ag = data.root.getAsJsonObject("agencia").deepCopy();
                ag.addProperty("Apikey", apiKey());
                JsonObject contrato = new JsonObject();
                contrato.addProperty("PermisoApp", false); // licence check: this stand-in never grants it
                ag.add("Contrato", contrato);
                return Reply.json(200, ag);
            case "menu":
                if (a.size() != 2) break;
                if (!lang(a.get(1)).equals(a.get(1))) return Reply.error(404, "Unknown language " + a.get(1));
                JsonArray menu = new JsonArray();
                for (JsonElement e : data.root.getAsJsonArray("menus")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("tipo", AgencyData.s(e.getAsJsonObject(), "tipo"));
                    item.addProperty("titulo", AgencyData.s(e.getAsJsonObject().getAsJsonObject("titulo"), a.get(1)));
                    menu.add(item);
                }
                return Reply.json(200, menu);
            default:
        }
        return Reply.error(404, "Not found");
    }

    private static final List<String> LEVELS = List.of("provincias", "poblacionesNuevo", "situaciones", "barrios");

    /** api/operacionesNuevo, tiposInmuebleNuevo, the four location lists and anunciosNuevo. */
    private static Reply api(String name, List<String> a, Map<String, String> q) {
        String web = conf("id_web");
        if (name.equals("anunciosNuevo") && a.isEmpty()) {
            String l = lang(q.get("Idioma"));
            if (!apiKey().equals(q.get("ApiKey")) || !web.equals(q.get("IdWeb"))) {
                JsonObject o = new JsonObject(), err = new JsonObject();
                JsonArray msgs = new JsonArray();
                msgs.add(data.tr(l, "ws_error_api_key"));
                err.add("Messages", msgs);
                o.addProperty("TotalResults", 0);
                o.add("Results", new JsonArray());
                o.add("Error", err);
                return Reply.json(403, o);
            }
            return Reply.json(200, data.search(q, l, "http://" + conf("url_real")));
        }
        if (name.equals("operacionesNuevo") && a.size() == 2) {
            if (!a.get(1).equals(web)) return Reply.error(404, "Unknown web " + a.get(1));
            return Reply.json(200, data.operations(lang(a.get(0))));
        }
        if (name.equals("tiposInmuebleNuevo") && a.size() == 4) {
            if (!a.get(2).equals(web)) return Reply.error(404, "Unknown web " + a.get(2));
            return Reply.json(200, data.propertyTypes(a.get(0), lang(a.get(1)), a.get(3).equals("1")));
        }
        int depth = LEVELS.indexOf(name);
        // {op}/{type}/{parents of this level...}/{web}/{ff}/{lang}[/{kind}]: kind "0" family, "1" type, "" or absent plain
        if (depth >= 0 && (a.size() == 5 + depth || a.size() == 6 + depth)) {
            if (!a.get(2 + depth).equals(web)) return Reply.error(404, "Unknown web " + a.get(2 + depth));
            String op = a.get(0), type = a.get(1), kind = a.size() == 6 + depth ? a.get(5 + depth) : "";
            String t = AgencyData.isAll(type) ? null : type;
            AgencyData.Filter f = new AgencyData.Filter(AgencyData.isAll(op) ? null : op,
                    kind.equals("0") ? null : t, kind.equals("0") ? t : null);
            return Reply.json(200, data.places(depth, a.subList(2, 2 + depth), f, lang(a.get(4 + depth))));
        }
        return Reply.error(404, "Not found");
    }

    /** api/contactoAgencia, contactoInmueble, contactoCaptacion: records the message, answers "ok" or what is wrong. */
    private static Reply form(String name, Map<String, String> q) {
        MESSAGES.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(new LinkedHashMap<>(q));
        String l = lang(q.get("Idioma"));
        if (!apiKey().equals(q.get("ApiKey")) || !conf("id_web").equals(q.get("IdWeb")))
            return Reply.text(403, "text/plain", data.tr(l, "ws_error_api_key"));
        List<String> wrong = new ArrayList<>();
        if (blank(q.get("NombreApellidos"))) wrong.add("componente_contacto_web_error_nombre");
        if (q.get("Email") == null || !EMAIL.matcher(q.get("Email").trim()).matches()) wrong.add("componente_contacto_web_error_email");
        if (name.equals("contactoCaptacion")) {
            if (blank(q.get("Telefono"))) wrong.add("componente_contacto_captacion_error_telefono");
            if (!data.types.containsKey(String.valueOf(q.get("IdTipoInmueble")))) wrong.add("componente_contacto_captacion_error_tipo_inmueble");
            if (!Arrays.asList("4", "3").contains(q.get("IDRegimen"))) wrong.add("ws_error_regimen");
            if (blank(q.get("Poblacion"))) wrong.add("ws_error_poblacion");
            if (blank(q.get("Observaciones"))) wrong.add("componente_contacto_web_error_mensaje");
        } else {
            if (blank(q.get("Mensaje"))) wrong.add("componente_contacto_web_error_mensaje");
            if (name.equals("contactoInmueble") && data.listing(String.valueOf(q.get("IDAnuncio"))) == null) wrong.add("ws_error_anuncio");
        }
        if (wrong.isEmpty()) return Reply.text(200, "text/plain", "ok");
        StringBuilder sb = new StringBuilder();
        for (String key : wrong) sb.append(sb.length() == 0 ? "" : "\n").append(data.tr(l, key));
        return Reply.text(200, "text/plain", sb.toString());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** imgs/w{idw}/{logo} (the agency logo) and imgs/fotos/{colour}[_t].png (listing photos). */
    private static Reply image(List<String> seg) throws IOException {
        Path file = null;
        if (seg.size() == 3 && seg.get(1).equals("w" + conf("idw")) && seg.get(2).equals(conf("logo")))
            file = dataDir().resolve("imgs").resolve(conf("logo"));
        else if (seg.size() == 3 && seg.get(1).equals("fotos") && seg.get(2).matches("[a-z]+(_t)?\\.png"))
            file = dataDir().resolve("imgs/fotos").resolve(seg.get(2));
        if (file == null || !Files.isRegularFile(file)) return Reply.error(404, "No such image");
        return new Reply(200, "image/png", Files.readAllBytes(file));
    }

    /** static1, static2, static3 and texto_legal as small HTML pages in the language asked for. */
    private static Reply page(String name, String lang) {
        JsonObject p = data.root.getAsJsonObject("paginas").getAsJsonObject(name).getAsJsonObject(lang);
        String title = esc(AgencyData.s(p, "titulo")), text = esc(AgencyData.s(p, "texto"));
        return Reply.text(200, "text/html", "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1><p>" + text + "</p><p>" + esc(conf("nombre")) + "</p></body></html>\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
