package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the wallpaper servers: the store lists (http://content.example/v1/wallpapers/recently|weekly/a, next
 * page by ?page=, and /tags/<tag>?page=&pageSize=), the categories (http://theme.themes.example/v1/wallpapers/all/tags
 * ?language=), one wallpaper picked by the request's ?a= (http://themes.example/v1/wallpapers/random), the wallpapers
 * that share a tag with one (POST http://gallery-server.example:8763/v1/wallpaper/shares) and the images
 * (http://cdn.example/media/<kind>/<key>.png: a placeholder of the key's colour). Data: stubs/data/wallpapers.json and
 * wallpaper_categories.json. It also counts the wallpapers uploaded after a time for the theme server's
 * /v2/themes/publish ("wallpapersData").
 */
public final class WallpaperServer {
    static final String CDN = "http://cdn.example/media/";
    private static final int PAGE = 6;
    /** While set, every wallpaper host answers 503: an outage, for the app's failure paths. */
    public static volatile boolean down;

    private WallpaperServer() {
    }

    static void register(StubServers s) {
        s.route("content.example", 80, "/v1/wallpapers/", up(WallpaperServer::list));
        s.route("theme.themes.example", 80, "/v1/wallpapers/all/tags", up(WallpaperServer::categories));
        s.route("themes.example", 80, "/v1/wallpapers/random", up(WallpaperServer::random));
        s.route("gallery-server.example", 8763, "/v1/wallpaper/shares", up(WallpaperServer::shares));
        s.route("cdn.example", 80, "/media/", up(WallpaperServer::image));
        s.route("summer.bghcdn.ogqcorp.com", 80, "/media/", up(WallpaperServer::image));
        ThemeServer.PUBLISHED.put("wallpapersData", WallpaperServer::uploadedSince);
    }

    /** How many wallpapers were uploaded (UTC day) after the time in ms: the count of /v2/themes/publish. */
    private static int uploadedSince(long since) {
        int n = 0;
        for (JsonObject w : wallpapers()) {
            LocalDate day = LocalDate.parse(w.get("uploaded").getAsString());
            if (day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() > since) n++;
        }
        return n;
    }

    private static StubServers.Answer up(StubServers.Answer answer) {
        return r -> down ? StubServers.Response.text(503, "down") : answer.answer(r);
    }

    private static List<JsonObject> wallpapers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(StubServers.readData("wallpapers.json")).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** One wallpaper as the app reads it: the stored fields and its images on the image host. */
    private static JsonObject item(JsonObject w) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "title", "description", "downloads_count", "user", "license"}) {
            out.add(key, w.get(key));
        }
        String id = w.get("id").getAsString();
        JsonArray images = new JsonArray();
        for (String type : new String[] {"thumbnail", "preview", "image"}) {
            JsonObject image = new JsonObject();
            image.addProperty("type", type);
            image.addProperty("url", CDN + type + "/" + id + ".png");
            images.add(image);
        }
        out.add("images", images);
        JsonArray tags = new JsonArray();
        for (JsonElement t : w.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.add("tag", t);
            tags.add(tag);
        }
        out.add("tags", tags);
        return out;
    }

    private static boolean hasTag(JsonObject w, String tag) {
        for (JsonElement t : w.getAsJsonArray("tags")) {
            if (t.getAsString().equals(tag)) return true;
        }
        return false;
    }

    private static JsonArray items(List<JsonObject> list, int from, int to) {
        JsonArray data = new JsonArray();
        for (JsonObject w : list.subList(Math.min(from, list.size()), Math.min(to, list.size()))) data.add(item(w));
        return data;
    }

    /** recently/a: newest first; weekly/a: most downloaded this week first; both with a "next" link. tags/<t>: by page. */
    static StubServers.Response list(StubServers.Request r) {
        List<JsonObject> list = wallpapers();
        String rest = r.path.substring("/v1/wallpapers/".length());
        JsonObject out = new JsonObject();
        if (rest.startsWith("tags/")) {
            String tag = rest.substring("tags/".length());
            list.removeIf(w -> !hasTag(w, tag));
            int size = r.intParam("pageSize", 20), page = Math.max(1, r.intParam("page", 1));
            out.add("data", items(list, (page - 1) * size, page * size));
            return StubServers.Response.json(out);
        }
        Comparator<JsonObject> order;
        if (rest.startsWith("recently/")) {
            order = Comparator.comparing((JsonObject w) -> w.get("uploaded").getAsString()).reversed();
        } else if (rest.startsWith("weekly/")) {
            order = Comparator.comparing((JsonObject w) -> w.get("weekly_downloads").getAsInt()).reversed();
        } else {
            return StubServers.Response.text(404, "no list " + rest);
        }
        list.sort(order.thenComparing(w -> w.get("id").getAsString()));
        int page = Math.max(1, r.intParam("page", 1));
        out.add("data", items(list, (page - 1) * PAGE, page * PAGE));
        out.addProperty("next", page * PAGE < list.size()
                ? "http://" + r.host + r.path + "?page=" + (page + 1) : "");
        return StubServers.Response.json(out);
    }

    /** The categories with their names in ?language= (English when there is none) and their icons. */
    static StubServers.Response categories(StubServers.Request r) {
        String language = r.param("language", "en");
        JsonArray data = new JsonArray();
        for (JsonElement e : JsonParser.parseString(StubServers.readData("wallpaper_categories.json")).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject(), names = c.getAsJsonObject("names");
            JsonObject out = new JsonObject();
            out.add("category", names.has(language) ? names.get(language) : names.get("en"));
            out.addProperty("icon", CDN + "icon/" + c.get("icon").getAsString() + ".png");
            out.add("id", c.get("id"));
            data.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return StubServers.Response.json(out);
    }

    /** The wallpaper that the request's ?a= (the app sends the time) picks. */
    static StubServers.Response random(StubServers.Request r) {
        List<JsonObject> list = wallpapers();
        long a = Long.parseLong(r.param("a", "0"));
        return StubServers.Response.json(item(list.get((int) Math.floorMod(a, (long) list.size()))));
    }

    /** The other wallpapers that share a tag with {"wallpaperId"}, at most {"pageNum"}. */
    static StubServers.Response shares(StubServers.Request r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String id = body.get("wallpaperId").getAsString();
        int max = body.has("pageNum") ? body.get("pageNum").getAsInt() : 30;
        List<JsonObject> list = wallpapers();
        JsonObject self = null;
        for (JsonObject w : list) if (w.get("id").getAsString().equals(id)) self = w;
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject w : list) {
            if (self == null || w == self) continue;
            for (JsonElement t : self.getAsJsonArray("tags")) {
                if (hasTag(w, t.getAsString())) {
                    related.add(w);
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", items(related, 0, max));
        return StubServers.Response.json(out);
    }

    /** /media/<kind>/<key>.<ext>: a placeholder in the key's colour, a thumbnail, an icon or a full image. */
    static StubServers.Response image(StubServers.Request r) {
        String[] parts = r.path.substring("/media/".length()).split("/");
        String kind = parts[0], file = parts[parts.length - 1];
        String key = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        int w = 360, h = 640;
        if (kind.equals("thumbnail")) {
            w = 90;
            h = 160;
        } else if (kind.equals("icon")) {
            w = h = 96;
        }
        return StubServers.Response.png(StubServers.placeholderPng(key, w, h));
    }
}
