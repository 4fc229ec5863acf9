/*
 * Serves the hot-word route, parsing the data file again on each request, and always answers with
 * status 0, whatever the filter yields.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hot-word server (http://news.hotwords.example/hotwords): the words of stubs/data/hotwords.json,
 * highest score first, optionally only those of one source (?source=) and at most ?count= of them, each with the
 * web-search link of its title.
 */
final class HotWordsServer {
    private HotWordsServer() {
    }

    static void register(StubServers servers) {
        servers.route("news.hotwords.example", 80, "/hotwords", HotWordsServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(StubServers.readData("hotwords.json")).getAsJsonArray()) {
            JsonObject word = e.getAsJsonObject();
            String source = request.param("source", null);
            if (source == null || source.equals(word.get("source").getAsString())) words.add(word);
        }
        words.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        JsonArray datas = new JsonArray();
        for (JsonObject word : words.subList(0, Math.min(words.size(), request.intParam("count", words.size())))) {
            JsonObject data = new JsonObject();
            String title = word.get("title").getAsString();
            data.addProperty("title", title);
            data.addProperty("url", "https://www.google.com/search?q=" + title.replace(' ', '+'));
            data.addProperty("source", word.get("source").getAsString());
            data.addProperty("textColor", word.get("textColor").getAsString());
            datas.add(data);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 0);
        out.add("datas", datas);
        return StubServers.Response.json(out);
    }
}
