package stubs;

import com.google.gson.JsonElement;

/**
 * Stand-in for the weather picture server (http://img.weather-images.example/weather/NAME.jpg): a placeholder picture
 * of its own colour for each name in the "backgrounds" of stubs/data/weather_places.json; any other name gets 404.
 */
final class WeatherImageServer {
    private WeatherImageServer() {
    }

    static void register(StubServers servers) {
        servers.route("img.weather-images.example", 80, "/weather/", WeatherImageServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        String name = request.path.substring("/weather/".length()).replace(".jpg", "");
        for (JsonElement e : WeatherDataServer.dataArray("backgrounds")) {
            if (e.getAsString().equals(name)) {
                return StubServers.Response.png(StubServers.placeholderPng("weather/" + name, 360, 246));
            }
        }
        return StubServers.Response.text(404, "no picture " + name);
    }
}
