package stubs;

/**
 * Stand-in for the news image proxy (http://img.particlenews.com/image.php?type=_WxH&url=PICTURE): a placeholder of
 * the asked size (type) in a colour of the picture's own (url); a type without a size gets 400.
 */
final class NewsImageServer {
    private NewsImageServer() {
    }

    static void register(StubServers servers) {
        servers.route("img.particlenews.com", 80, "/image.php", NewsImageServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        String type = request.param("type", "");
        String url = request.param("url", "");
        if (!type.matches("_\\d+x\\d+") || url.isEmpty()) {
            return StubServers.Response.text(400, "bad type or url");
        }
        String[] size = type.substring(1).split("x");
        return StubServers.Response.png(StubServers.placeholderPng(url, Integer.parseInt(size[0]),
                Integer.parseInt(size[1])));
    }
}
