package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the news feed (http://news-feed.example/news?category=C&page=N): the articles of
 * stubs/data/news_articles.json of that category, newest first, ten a page (an empty page past the last);
 * also each article's page (/articles/ID) and picture (/images/ID.jpg).
 */
final class NewsFeedServer {
    static final int PAGE_SIZE = 10;

    private NewsFeedServer() {
    }

    static void register(StubServers servers) {
        servers.route("news-feed.example", 80, "/news", NewsFeedServer::news);
        servers.route("news-feed.example", 80, "/articles/", NewsFeedServer::article);
        servers.route("news-feed.example", 80, "/images/", request ->
                StubServers.Response.png(StubServers.placeholderPng(request.path, 445, 445)));
    }

    static JsonArray articles() {
        return JsonParser.parseString(StubServers.readData("news_articles.json")).getAsJsonArray();
    }

    static StubServers.Response news(StubServers.Request request) {
        String category = request.param("category", "");
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray all = new JsonArray();
        for (JsonElement e : articles()) {
            if (category.equals(e.getAsJsonObject().get("category").getAsString())) all.add(e);
        }
        JsonArray articles = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject article = all.get(i).getAsJsonObject().deepCopy();
            article.remove("category");
            articles.add(article);
        }
        JsonObject out = new JsonObject();
        out.add("articles", articles);
        return StubServers.Response.json(out);
    }

    static StubServers.Response article(StubServers.Request request) {
        String id = request.path.substring("/articles/".length());
        for (JsonElement e : articles()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsString().equals(id)) {
                String html = "<html><body><h1>" + a.get("title").getAsString() + "</h1><p>"
                        + a.get("summary").getAsString() + "</p></body></html>";
                return new StubServers.Response(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StubServers.Response.text(404, "no article " + id);
    }
}
