// Stand-in for the app's REST back end (Config.SERVER_URL + "api/..."), which can't be reached here: the 19 endpoints
// json.DataFetcher calls and the LuminaireDimScheduleView page FrgManualConfig's WebView loads, on the JDK HttpServer
// at 127.0.0.1 (a free port). State is in memory, seeded from stubs/seed.json; every write changes it. Each answer is
// the envelope FetcherDelegate reads: {errCode, errMsg, id, lastModified, resultData}; a wrong request gets errCode != 0.
package dk.torvino.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import dk.torvino.configapp.fota.FwVersion;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackEnd {
    private JsonObject db;
    private final HttpServer server;
    private int nextId = 1000;
    /** While set, every request is dropped unanswered, as when the phone has no network. */
    public volatile boolean offline;

    /** A wrong request, answered with errCode code and the message. */
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private BackEnd() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a back end seeded from stubs/seed.json (relative to the project root) on a free port. */
    public static BackEnd start() {
        try {
            return new BackEnd();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops every write: the data is the seed's again, and the back end is online. */
    public synchronized void reset() {
        offline = false;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/seed.json"), UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for Config.SERVER_URL. */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        System.out.println("Back end stand-in running at " + start().url());
    }

    private void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        JsonObject env = new JsonObject();
        env.addProperty("errCode", 0);
        env.addProperty("errMsg", "");
        env.addProperty("id", "");
        env.addProperty("lastModified", 0);
        try {
            JsonObject in = new JsonObject();
            form(in, ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            if (body.startsWith("{")) // the app's JSON bodies may hold raw newlines in strings; Gson reads them leniently
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
            else
                form(in, body);
            env.add("resultData", route(route, in));
        } catch (Fail f) {
            env.addProperty("errCode", f.code);
            env.addProperty("errMsg", f.getMessage());
        } catch (RuntimeException e) {
            env.addProperty("errCode", 1);
            env.addProperty("errMsg", "Bad request: " + e.getMessage());
        }
        boolean page = route.equals("GET /LuminaireDimScheduleView");
        byte[] out = (page ? (env.has("resultData") ? env.get("resultData").getAsString()
                : "<html><body><p>" + env.get("errMsg").getAsString() + "</p></body></html>") : env.toString()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonElement route(String route, JsonObject in) {
        switch (route) {
            case "GET /api/login/Login": return without(userByKey(in), "Projects");
            case "GET /api/data/Data": return data(in);
            case "PUT /api/site/Site": return siteCreate(in);
            case "POST /api/site/Site": // links and description
            case "POST /api/site/Name": return siteSave(in);
            case "POST /api/site/DeleteSite": return siteDelete(in);
            case "POST /api/site/SiteFota": return siteFota(in);
            case "POST /api/site/SiteDistributionStatus": return siteStatus(in);
            case "PUT /api/luminaire/Luminaire": return luminairePut(in);
            case "POST /api/luminaire/Luminaire": return luminairePost(in);
            case "DELETE /api/luminaire/RemoveFromSite": return luminaireRemove(in);
            case "PUT /api/luminaire/RssiTest": return rssiTest(in);
            case "POST /api/setting/Setting": return setting(in);
            case "GET /api/luminaire/LuminaireHasDimSchedule":
                user(in, "LoginId");
                return obj("luminaireHasDimSchedule", db.getAsJsonObject("dimSchedules").has(lum(in, "LuminaireId").get("Id").getAsString()));
            case "GET /api/luminaire/LuminaireCalibDataGet": {
                user(in, "LoginId");
                JsonElement c = db.getAsJsonObject("calibData").get(lum(in, "LuminaireId").get("Id").getAsString());
                return obj("CalibData", c == null ? "" : c.getAsString());
            }
            case "POST /api/pic/send": return picSend(in);
            case "GET /api/pic/get": return picList(in);
            case "GET /api/pic/getpic": return picGet(in);
            case "DELETE /api/pic/delete": {
                user(in, "LoginId");
                JsonObject p = find("pictures", "ID", str(in, "picId"), "picture");
                db.getAsJsonArray("pictures").remove(p);
                return obj("ID", p.get("ID").getAsString());
            }
            case "GET /LuminaireDimScheduleView": return new Gson().toJsonTree(dimView(in));
            default: throw new Fail(404, "No such endpoint: " + route);
        }
    }

    // ---- data ----

    private JsonObject data(JsonObject in) {
        JsonArray mine = userByKey(in).getAsJsonArray("Projects");
        JsonObject r = new JsonObject();
        JsonArray sites = new JsonArray();
        for (JsonElement s : all("sites", s -> mine.contains(s.get("ProjectId")))) sites.add(siteOut(s.getAsJsonObject()));
        r.add("Site", sites);
        r.add("Projects", all("projects", p -> mine.contains(p.get("Id"))));
        r.add("ValidLuminaires", all("luminaires", l -> isNull(l, "SiteId") && mine.contains(l.get("ProjectId"))));
        r.add("Setting", db.get("settings"));
        r.add("NonPresetSetting", db.get("nonPresetSettings"));
        r.add("Preset", db.get("presets"));
        r.add("Manufacturer", db.get("manufacturers"));
        r.add("Gateways", db.get("gateways"));
        return r;
    }

    /** A site as /data/Data lists it: with its luminaires. */
    private JsonObject siteOut(JsonObject site) {
        JsonObject s = site.deepCopy();
        s.add("Luminaires", all("luminaires", l -> !isNull(l, "SiteId") && l.get("SiteId").equals(site.get("Id"))));
        return s;
    }

    // ---- sites ----

    private JsonObject siteCreate(JsonObject in) {
        user(in, "LoginId");
        JsonObject s = obj("Description", str(in, "Description"));
        s.add("ProjectId", find("projects", "Id", str(in, "ProjectId"), "project").get("Id"));
        s.addProperty("Id", "S" + nextId++);
        db.getAsJsonArray("sites").add(s);
        return siteOut(s);
    }

    private JsonObject siteSave(JsonObject in) {
        JsonObject s = site(in);
        s.addProperty("Description", str(in, "Description"));
        if (in.has("Link"))
            s.add("Link", in.get("Link"));
        return siteOut(s);
    }

    private JsonObject siteDelete(JsonObject in) {
        user(in, "LoginId");
        str(in, "Description");
        JsonObject s = siteOut(site(in));
        if (s.getAsJsonArray("Luminaires").size() > 0)
            throw new Fail(3, "Site " + s.get("Description").getAsString() + " has luminaires and can't be deleted");
        db.getAsJsonArray("sites").remove(site(in));
        return s;
    }

    private JsonObject siteFota(JsonObject in) {
        JsonObject s = site(in), f = new JsonObject();
        user(in, "ChangedBy");
        f.add("SiteId", s.get("Id"));
        for (String k : new String[]{"FotaFwVer", "FotaHwVer"}) {
            s.addProperty(k, str(in, k));
            f.add(k, s.get(k));
        }
        return obj("siteFota", f);
    }

    private JsonObject siteStatus(JsonObject in) {
        JsonObject s = site(in), st = new JsonObject();
        user(in, "ChangedBy");
        s.addProperty("DistributionStatus", num(in, "Status"));
        st.add("SiteId", s.get("Id"));
        st.add("Status", s.get("DistributionStatus"));
        return obj("siteStatus", st);
    }

    // ---- luminaires ----

    private JsonObject luminairePut(JsonObject in) {
        user(in, "changedBy");
        JsonObject s = site(in), l = find("luminaires", "MacAddress", str(in, "MacAddress"), "luminaire");
        if (!isNull(l, "SiteId"))
            throw new Fail(3, "Luminaire " + l.get("MacAddress").getAsString() + " is already on a site");
        l.add("SiteId", s.get("Id"));
        copy(in, l, "Lat", "Lon", "Height", "Channel", "PanId", "UnitId");
        l.addProperty("status", 0);
        return obj("luminaire", l);
    }

    private JsonObject luminairePost(JsonObject in) {
        user(in, "changedBy");
        JsonObject l = onSite(in);
        copy(in, l, "Lat", "Lon", "MacAddress", "Channel", "PanId", "UnitId", "note", "status");
        if (in.has("Height")) // the app keeps the posted height as siteHeight (cm)
            l.add("siteHeight", in.get("Height"));
        if (in.has("SwVer")) // FwVer is a FwVersion object, filled field by field
            l.add("FwVer", new Gson().toJsonTree(new FwVersion(str(in, "SwVer"))));
        if (in.has("CalibData"))
            db.getAsJsonObject("calibData").add(l.get("Id").getAsString(), in.get("CalibData"));
        return obj("luminaire", l);
    }

    private JsonObject luminaireRemove(JsonObject in) {
        JsonObject l = onSite(in);
        if (!l.get("MacAddress").getAsString().equalsIgnoreCase(str(in, "MacAddress")))
            throw new Fail(2, "Luminaire " + l.get("Id").getAsString() + " has another MacAddress");
        l.add("SiteId", JsonNull.INSTANCE);
        l.addProperty("status", 0);
        return obj("luminaire", l);
    }

    private JsonObject rssiTest(JsonObject in) {
        JsonObject t = obj("LuminaireId", lum(in, "LuminaireId").get("Id").getAsString());
        for (String k : new String[]{"attempts", "successes", "rssi_min", "rssi_max", "rssi_avg"})
            t.addProperty(k, num(in, k));
        db.getAsJsonArray("rssiTests").add(t);
        return obj("rssiTest", t);
    }

    /** A luminaire setting by command name (SettingName), kept in the luminaire's settings as {SettingId, Value}. */
    private JsonObject setting(JsonObject in) {
        JsonObject l = lum(in, "LuminaireId"), r = new JsonObject();
        String name = str(in, "SettingName"), value = str(in, "Value");
        JsonObject st = first("settings", "Name", name);
        String id = (st != null ? st : find("nonPresetSettings", "Name", name, "setting")).get("Id").getAsString();
        if (!l.has("settings") || l.get("settings").isJsonNull())
            l.add("settings", new JsonArray());
        JsonObject ps = null;
        for (JsonElement e : l.getAsJsonArray("settings"))
            if (e.getAsJsonObject().get("SettingId").getAsString().equals(id))
                ps = e.getAsJsonObject();
        if (ps == null)
            l.getAsJsonArray("settings").add(ps = obj("SettingId", id));
        ps.addProperty("Value", value);
        r.add("LuminaireId", l.get("Id"));
        r.addProperty("SettingName", name);
        r.addProperty("Value", value);
        return r;
    }

    // ---- pictures ----

    private JsonObject picSend(JsonObject in) {
        JsonObject l = lum(in, "LuminaireId"), p = obj("ID", String.valueOf(nextId++));
        user(in, "LoginId");
        p.add("LuminaireId", l.get("Id"));
        p.addProperty("Picture", str(in, "Picture"));
        db.getAsJsonArray("pictures").add(p);
        JsonObject r = obj("ID", p.get("ID").getAsString());
        r.addProperty("LocalPictureId", str(in, "LocalPictureId"));
        return r;
    }

    private JsonObject picList(JsonObject in) {
        JsonElement id = lum(in, "LuminaireId").get("Id");
        user(in, "LoginId");
        JsonArray list = new JsonArray();
        for (JsonElement p : all("pictures", p -> p.get("LuminaireId").equals(id)))
            list.add(without(p.getAsJsonObject(), "Picture"));
        return obj("Pictures", list);
    }

    private JsonObject picGet(JsonObject in) {
        JsonElement id = lum(in, "LuminaireId").get("Id");
        user(in, "LoginId");
        JsonObject p = find("pictures", "ID", str(in, "ID"), "picture");
        if (!p.get("LuminaireId").equals(id))
            throw new Fail(2, "Picture " + p.get("ID").getAsString() + " is not of luminaire " + id.getAsString());
        return p;
    }

    /** The night-dim schedule page: a plain HTML table of [from, level %] steps. */
    private String dimView(JsonObject in) {
        String id = lum(in, "luminaireId").get("Id").getAsString();
        user(in, "loginId");
        JsonElement steps = db.getAsJsonObject("dimSchedules").get(id);
        StringBuilder h = new StringBuilder("<html><body><h3>Dim schedule, luminaire " + id + "</h3>");
        if (steps == null)
            h.append("<p>No dim schedule</p>");
        else {
            h.append("<table><tr><th>From</th><th>Level %</th></tr>");
            for (JsonElement e : steps.getAsJsonArray())
                h.append("<tr><td>").append(e.getAsJsonArray().get(0).getAsString()).append("</td><td>")
                        .append(e.getAsJsonArray().get(1).getAsInt()).append("</td></tr>");
            h.append("</table>");
        }
        return h.append("</body></html>").toString();
    }

    // ---- lookups ----

    private JsonObject userByKey(JsonObject in) {
        JsonElement id = db.getAsJsonObject("accessKeys").get(str(in, "login"));
        if (id == null)
            throw new Fail(2, "Unknown access key");
        return find("users", "Id", id.getAsString(), "user");
    }

    private JsonObject user(JsonObject in, String key) { return find("users", "Id", str(in, key), "login"); }

    private JsonObject site(JsonObject in) { return find("sites", "Id", str(in, "SiteId"), "site"); }

    private JsonObject lum(JsonObject in, String key) { return find("luminaires", "Id", str(in, key), "luminaire"); }

    /** The luminaire LuminaireId, which must be on site SiteId. */
    private JsonObject onSite(JsonObject in) {
        JsonObject l = lum(in, "LuminaireId"), s = site(in);
        if (isNull(l, "SiteId") || !l.get("SiteId").equals(s.get("Id")))
            throw new Fail(2, "Luminaire " + l.get("Id").getAsString() + " is not on site " + s.get("Id").getAsString());
        return l;
    }

    private JsonObject find(String list, String key, String value, String what) {
        JsonObject o = first(list, key, value);
        if (o == null)
            throw new Fail(2, "Unknown " + what + " " + value);
        return o;
    }

    private JsonObject first(String list, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(list))
            if (!isNull(e.getAsJsonObject(), key) && e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value))
                return e.getAsJsonObject();
        return null;
    }

    private JsonArray all(String list, Predicate<JsonObject> keep) {
        JsonArray r = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(list))
            if (keep.test(e.getAsJsonObject()))
                r.add(e);
        return r;
    }

    private static String str(JsonObject in, String key) {
        if (isNull(in, key) || in.get(key).getAsString().isEmpty())
            throw new Fail(1, "Missing field " + key);
        return in.get(key).getAsString();
    }

    private static int num(JsonObject in, String key) {
        try {
            return Integer.parseInt(str(in, key));
        } catch (NumberFormatException e) {
            throw new Fail(1, "Field " + key + " is not a whole number");
        }
    }

    private static boolean isNull(JsonObject o, String key) { return o.get(key) == null || o.get(key).isJsonNull(); }

    private static void copy(JsonObject in, JsonObject to, String... keys) {
        for (String k : keys)
            if (in.has(k))
                to.add(k, in.get(k));
    }

    private static JsonObject without(JsonObject o, String key) {
        JsonObject c = o.deepCopy();
        c.remove(key);
        return c;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static void form(JsonObject in, String s) {
        if (s != null && !s.isEmpty())
            for (String p : s.split("&"))
                if (p.indexOf('=') > 0)
                    in.addProperty(URLDecoder.decode(p.substring(0, p.indexOf('=')), UTF_8), URLDecoder.decode(p.substring(p.indexOf('=') + 1), UTF_8));
    }
}
