package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the update server (https://update.sampleapp.example/update/v2/): for the theme of
 * ?themeId=, the newest release of stubs/data/update_releases.json that the installed version (?os=,
 * its version code) may move to (a release with "min_os" needs at least that version code), with
 * its store page and download link. The app compares the version codes itself. A theme without
 * releases gets 404.
 */
final class UpdateServer {
    private UpdateServer() {
    }

    static void register(StubServers servers) {
        servers.route("update.sampleapp.example", 443, "/update/v2", UpdateServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        String themeId = request.param("themeId", "");
        int installed = request.intParam("os", 0);
        JsonObject newest = null;
        for (JsonElement e : JsonParser.parseString(StubServers.readData("update_releases.json")).getAsJsonArray()) {
            JsonObject release = e.getAsJsonObject();
            if (!themeId.equals(release.get("themeId").getAsString())) continue;
            if (release.has("min_os") && installed < release.get("min_os").getAsInt()) continue;
            int code = release.get("version_code").getAsInt();
            if (newest == null || code > newest.get("version_code").getAsInt()) newest = release;
        }
        if (newest == null) return StubServers.Response.text(404, "no releases for " + themeId);
        JsonObject out = new JsonObject();
        out.addProperty("version_code", newest.get("version_code").getAsInt());
        out.addProperty("update_type", newest.get("update_type").getAsString());
        out.addProperty("title", newest.get("title").getAsString());
        out.addProperty("descript", newest.get("descript").getAsString());
        out.addProperty("play_store", "https://play.google.com/store/apps/details?id=com.themelauncher." + themeId);
        out.addProperty("url", "https://update.sampleapp.example/download/" + themeId + "-"
                + newest.get("version_name").getAsString() + ".apk");
        return StubServers.Response.json(out);
    }
}
