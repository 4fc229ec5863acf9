/*
 * Answers the geocoding route from the local place list by plain name matching; only the address
 * parameter is read, so no key is needed, unlike Google's service.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the geocoding server (https://maps.googleapis.com/maps/api/geocode/json?address=...): the places of
 * stubs/data/weather_places.json whose city name starts with the first comma-separated part of the address and whose
 * region or country contains each further part (case ignored), as {"status", "results": [{"address_components",
 * "formatted_address", "geometry": {"location": {"lat", "lng"}}}]}; no address is INVALID_REQUEST.
 */
final class GeocodingServer {
    private GeocodingServer() {
    }

    static void register(StubServers servers) {
        servers.route("maps.googleapis.com", 443, "/maps/api/geocode/json", GeocodingServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) {
        String address = request.param("address", "").trim().toLowerCase(Locale.ROOT);
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (address.isEmpty()) {
            out.addProperty("status", "INVALID_REQUEST");
            out.add("results", results);
            return StubServers.Response.json(out);
        }
        String[] parts = address.split("\\s*,\\s*");
        for (JsonObject place : WeatherDataServer.places()) {
            String city = place.get("city").getAsString(), region = place.get("region").getAsString();
            String country = place.get("country").getAsString();
            boolean match = city.toLowerCase(Locale.ROOT).startsWith(parts[0]);
            for (int i = 1; i < parts.length && match; i++) {
                match = (region + " " + country).toLowerCase(Locale.ROOT).contains(parts[i]);
            }
            if (!match) continue;
            JsonArray components = new JsonArray();
            components.add(component(city, "locality"));
            if (!region.equals(city)) components.add(component(region, "administrative_area_level_1"));
            components.add(component(country, "country"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", place.get("lat").getAsDouble());
            location.addProperty("lng", place.get("lon").getAsDouble());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // Google's results also carry a place id, types and a viewport; these results have
            // none.
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", city + (region.equals(city) ? "" : ", " + region) + ", " + country);
            result.add("geometry", geometry);
            results.add(result);
        }
        out.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        out.add("results", results);
        return StubServers.Response.json(out);
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }
}
