package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongToIntFunction;

/**
 * Stand-in for the theme server (api.themes.example:3001 and :3002, api.theme-service.example:3001): the themes of
 * stubs/data/themes.json (latest, hot, by tag, promoted), the categories of theme-categories.json, the icon packs of
 * icon-packs.json, the shares of theme-shares.json and the counts of what was published since a time. Lists are
 * paged by startIndex (body or query) and pageNum; images are placeholders made from their path; a theme's or an icon
 * pack's zipurl hands out the package that build/theme-packages.groovy built from stubs/data/theme-packages (404 for
 * the others). The wallpaper endpoints are not here: a wallpaper stand-in registers its own routes, and its count
 * for /v2/themes/publish through {@link #PUBLISHED}.
 */
final class ThemeServer {
    static final String STORE = "api.themes.example";
    static final String SERVICE = "api.theme-service.example";

    /** Per answer key of /v2/themes/publish ("themesData", "wallpapersData"): how many were published after a time. */
    static final Map<String, LongToIntFunction> PUBLISHED = new ConcurrentHashMap<>();

    private ThemeServer() {
    }

    static void register(StubServers s) {
        s.route(STORE, 3001, "/v2/themes/recently/", r -> page(r, sorted("published"), null));
        s.route(STORE, 3001, "/v2/themes/alltime/", r -> page(r, sorted("downloads"), null));
        s.route(STORE, 3001, "/themes", r -> page(r, sorted("published"), body(r, "tag", null)));
        s.route(STORE, 3001, "/v2/themes/categories", ThemeServer::categories);
        s.route(STORE, 3001, "/promote", ThemeServer::promote);
        s.route(SERVICE, 3001, "/themes/v2/", r -> page(r, sorted("published"), body(r, "tag", null)));
        s.route(SERVICE, 3001, "/theme/shares", ThemeServer::shares);
        s.route(SERVICE, 3001, "/v2/themes/publish", ThemeServer::publish);
        s.route(STORE, 3002, "/iconpacks/", ThemeServer::iconPacks);
        for (int port : new int[] {3001, 3002}) {
            s.route(STORE, port, "/images/", ThemeServer::image);
            s.route(STORE, port, "/packages/", ThemeServer::pkg);
        }
        PUBLISHED.put("themesData", since -> countSince(array("themes.json"), since));
    }

    private static JsonArray array(String file) {
        return JsonParser.parseString(StubServers.readData(file)).getAsJsonArray();
    }

    private static JsonObject json(StubServers.Request r) {
        return r.body == null || r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
    }

    /** A value of the JSON body, or of the query when the body lacks it. */
    private static String body(StubServers.Request r, String key, String def) {
        JsonObject b = json(r);
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : r.param(key, def);
    }

    private static List<JsonObject> sorted(String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array("themes.json")) items.add(e.getAsJsonObject());
        Comparator<JsonObject> by = "downloads".equals(key)
                ? Comparator.comparingInt(o -> o.get(key).getAsInt())
                : Comparator.comparing(o -> o.get(key).getAsString());
        items.sort(by.reversed());
        return items;
    }

    private static StubServers.Response page(StubServers.Request r, List<JsonObject> themes, String tag) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject t : themes) {
            if (tag == null || tag.equals(t.get("tag").getAsString())) matching.add(t);
        }
        int start = Integer.parseInt(r.param("startIndex", body(r, "startIndex", "0")));
        int size = Integer.parseInt(body(r, "pageNum", "30"));
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(matching.size(), start + size); i++) {
            data.add(theme(r.port, matching.get(i)));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", matching.size());
        out.add("data", data);
        return StubServers.Response.json(out);
    }

    /** A theme or icon pack in the store's shape. */
    private static JsonObject theme(int port, JsonObject t) {
        String pkg = t.get("pname").getAsString();
        String base = "https://" + STORE + ":" + port;
        JsonObject o = new JsonObject();
        o.addProperty("title", t.get("title").getAsString());
        o.addProperty("pname", pkg);
        o.addProperty("author", t.get("author").getAsString());
        o.addProperty("summary", t.get("summary").getAsString());
        o.addProperty("promoteImg", base + "/images/" + pkg + "/cover.png");
        o.addProperty("logo", base + "/images/" + pkg + "/logo.png");
        o.addProperty("timg", base + "/images/" + pkg + "/thumb.png");
        o.addProperty("gpurl", "market://details?id=" + pkg);
        o.addProperty("zipurl", base + "/packages/" + pkg + ".apk");
        o.addProperty("dcount", String.valueOf(t.get("downloads").getAsInt()));
        if (t.has("tag")) o.addProperty("tag", t.get("tag").getAsString());
        JsonArray dimg = new JsonArray();
        for (int i = 1; i <= t.get("previews").getAsInt(); i++) {
            dimg.add(base + "/images/" + pkg + "/preview" + i + "/original.jpg");
        }
        o.add("dimg", dimg);
        return o;
    }

    private static StubServers.Response categories(StubServers.Request r) {
        String language = r.param("language", "en").split("_")[0];
        JsonArray data = new JsonArray();
        for (JsonElement e : array("theme-categories.json")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject names = c.getAsJsonObject("names");
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("id").getAsString());
            o.addProperty("category", (names.has(language) ? names.get(language) : names.get("en")).getAsString());
            o.addProperty("icon", "https://" + STORE + ":3001/images/category/" + c.get("id").getAsString() + ".png");
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return StubServers.Response.json(out);
    }

    /** The most downloaded themes of the tag, at most num. */
    private static StubServers.Response promote(StubServers.Request r) {
        String tag = body(r, "tag", null);
        int num = Integer.parseInt(body(r, "num", "10"));
        JsonArray data = new JsonArray();
        for (JsonObject t : sorted("downloads")) {
            if (data.size() < num && (tag == null || tag.equals(t.get("tag").getAsString()))) data.add(theme(3001, t));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return StubServers.Response.json(out);
    }

    private static StubServers.Response iconPacks(StubServers.Request r) {
        List<JsonObject> packs = new ArrayList<>();
        for (JsonElement e : array("icon-packs.json")) packs.add(e.getAsJsonObject());
        packs.sort(Comparator.comparing((JsonObject o) -> o.get("published").getAsString()).reversed());
        return page(r, packs, null);
    }

    private static StubServers.Response shares(StubServers.Request r) {
        String themeId = body(r, "themeId", "");
        int size = Integer.parseInt(body(r, "pageNum", "30"));
        JsonArray data = new JsonArray();
        for (JsonElement e : array("theme-shares.json")) {
            JsonObject s = e.getAsJsonObject();
            if (data.size() < size && themeId.equals(s.get("themeId").getAsString())) {
                JsonObject o = s.deepCopy();
                o.addProperty("image", "https://" + STORE + ":3001/images/" + themeId + "/share" + data.size() + ".png");
                data.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", data.size());
        out.add("data", data);
        return StubServers.Response.json(out);
    }

    /** Counts of what was published after lastCheckTime (ms); status 0 = counted, 1 = nothing to count with. */
    private static StubServers.Response publish(StubServers.Request r) {
        long since = Long.parseLong(body(r, "lastCheckTime", "0"));
        JsonObject out = new JsonObject();
        for (String key : new String[] {"themesData", "wallpapersData"}) {
            LongToIntFunction counter = PUBLISHED.get(key);
            JsonObject o = new JsonObject();
            o.addProperty("count", counter == null ? 0 : counter.applyAsInt(since));
            o.addProperty("status", counter == null ? 1 : 0);
            out.add(key, o);
        }
        return StubServers.Response.json(out);
    }

    private static int countSince(JsonArray items, long since) {
        int n = 0;
        for (JsonElement e : items) {
            if (Instant.parse(e.getAsJsonObject().get("published").getAsString()).toEpochMilli() > since) n++;
        }
        return n;
    }

    /** A placeholder: one colour per image (its path without the size variant), preview-sized or icon-sized. */
    private static StubServers.Response image(StubServers.Request r) {
        String key = r.path.replaceFirst("/[^/]*\\.jpg$", "");
        boolean tall = r.path.contains("/preview") || r.path.contains("/cover");
        return StubServers.Response.png(StubServers.placeholderPng(key, tall ? 90 : 48, tall ? 160 : 48));
    }

    private static StubServers.Response pkg(StubServers.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path apk = Paths.get("target", "stubs", "packages", name);
        if (name.contains("..") || !Files.isRegularFile(apk)) return StubServers.Response.text(404, "no package " + name);
        return new StubServers.Response(200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
    }
}
