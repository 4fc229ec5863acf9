package stubs;

import com.google.gson.JsonArray;

import java.util.Locale;

/**
 * Stand-in for the web-suggestion server (http://www.google.com/complete/search?q=...): the phrases of
 * stubs/data/suggest_words.txt that begin with the query (case-insensitive), in the file's order, at most ten,
 * answered as the JSON array [query, [suggestions...]].
 */
final class SuggestServer {
    private SuggestServer() {
    }

    static void register(StubServers servers) {
        servers.route("www.google.com", 80, "/complete/search", SuggestServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        String q = request.param("q", "");
        String prefix = q.trim().toLowerCase(Locale.ROOT);
        JsonArray suggestions = new JsonArray();
        for (String phrase : StubServers.readData("suggest_words.txt").split("\n")) {
            phrase = phrase.trim();
            if (!prefix.isEmpty() && phrase.toLowerCase(Locale.ROOT).startsWith(prefix) && suggestions.size() < 10) {
                suggestions.add(phrase);
            }
        }
        JsonArray out = new JsonArray();
        out.add(q);
        out.add(suggestions);
        return StubServers.Response.json(out);
    }
}
