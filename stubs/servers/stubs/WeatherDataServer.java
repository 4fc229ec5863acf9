/*
 * Answers weather-data requests on one host by splitting the path into a key segment, a list of
 * features and "LAT,LON", then picking the place in weather_places.json that is nearest by
 * great-circle distance and strictly under 100 km. Each requested feature adds its own section to
 * a JSON object that always carries a response version. Conditions come from the place's fixed
 * fields and its first day. Forecasts and the 24 hourly entries cycle through the place's day list
 * from today in the place's time zone, with hourly temperatures following a cosine between each
 * day's low and high. A malformed path or coordinates give an "invalidquery" error body, and no
 * place within range gives "querynotfound". places() and dataArray parse the data file on every
 * call, and WeatherImageServer reads its background names through dataArray.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the weather data server (http://api.wunderground.com/api/KEY/FEATURES/[lang:XX/]q/LAT,LON.json):
 * the place of stubs/data/weather_places.json nearest to the coordinates (within 100 km, else the server's
 * "querynotfound" error), with only the features asked for: conditions (temperatures in both units, the icon with
 * "nt_" in its picture name at night, local time zone), forecast (3 days) or forecast10day (10 days) from the place's
 * day list, taken in turn from today on, hourly (the next 24 hours) and alerts.
 */
final class WeatherDataServer {
    private WeatherDataServer() {
    }

    static void register(StubServers servers) {
        servers.route("api.wunderground.com", 80, "/api/", WeatherDataServer::answer);
    }

    /** The places of the data file. */
    static List<JsonObject> places() {
        List<JsonObject> places = new ArrayList<>();
        JsonObject data = JsonParser.parseString(StubServers.readData("weather_places.json")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("places")) places.add(e.getAsJsonObject());
        return places;
    }

    static JsonArray dataArray(String name) {
        return JsonParser.parseString(StubServers.readData("weather_places.json")).getAsJsonObject().getAsJsonArray(name);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static StubServers.Response answer(StubServers.Request request) {
        // /api/KEY/feature/feature/.../q/LAT,LON.json
        List<String> parts = Arrays.asList(request.path.split("/"));
        int q = parts.indexOf("q");
        if (parts.size() < 4 || q < 0 || q == parts.size() - 1 || parts.get(2).isEmpty()) {
            return error("invalidquery", "the request is not /api/KEY/FEATURES/q/LAT,LON.json");
        }
        List<String> features = parts.subList(3, q);
        String[] at = parts.get(q + 1).replace(".json", "").split(",");
        JsonObject place = null;
        try {
            double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
            double best = 100;
            for (JsonObject p : places()) {
                double d = km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
                if (d < best) {
                    best = d;
                    place = p;
                }
            }
        } catch (RuntimeException e) {
            return error("invalidquery", "bad coordinates");
        }
        if (place == null) return error("querynotfound", "No cities match your search query");

        ZoneId zone = ZoneId.of(place.get("tz").getAsString());
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray days = place.getAsJsonArray("days");
        JsonObject out = new JsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("version", "0.1");
        out.add("response", response);
        if (features.contains("conditions")) out.add("current_observation", conditions(place, now));
        int n = features.contains("forecast10day") ? 10 : features.contains("forecast") ? 3 : 0;
        if (n > 0) {
            JsonArray forecastDays = new JsonArray();
            for (int i = 0; i < n; i++) {
                JsonArray d = days.get(i % days.size()).getAsJsonArray();
                JsonObject day = new JsonObject();
                JsonObject date = new JsonObject();
                LocalDate when = now.toLocalDate().plusDays(i);
                date.addProperty("epoch", String.valueOf(when.atTime(19, 0).atZone(zone).toEpochSecond()));
                date.addProperty("weekday", when.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.US));
                date.addProperty("tz_long", zone.getId());
                day.add("date", date);
                day.addProperty("period", i + 1);
                day.add("high", temps(d.get(2).getAsDouble()));
                day.add("low", temps(d.get(3).getAsDouble()));
                day.addProperty("conditions", d.get(1).getAsString());
                day.addProperty("icon", d.get(0).getAsString());
                day.addProperty("avehumidity", d.get(4).getAsInt());
                JsonObject wind = new JsonObject();
                wind.addProperty("kph", d.get(5).getAsInt());
                wind.addProperty("mph", Math.round(d.get(5).getAsInt() / 1.609));
                day.add("avewind", wind);
                forecastDays.add(day);
            }
            JsonObject simple = new JsonObject();
            simple.add("forecastday", forecastDays);
            JsonObject forecast = new JsonObject();
            forecast.add("simpleforecast", simple);
            out.add("forecast", forecast);
        }
        if (features.contains("hourly")) out.add("hourly_forecast", hourly(days, now));
        if (features.contains("alerts")) {
            JsonArray alerts = new JsonArray();
            for (JsonElement e : place.getAsJsonArray("alerts")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("date_epoch", String.valueOf(now.toEpochSecond()));
                alerts.add(a);
            }
            out.add("alerts", alerts);
        }
        return StubServers.Response.json(out);
    }

    private static JsonObject conditions(JsonObject place, ZonedDateTime now) {
        JsonArray today = place.getAsJsonArray("days").get(0).getAsJsonArray();
        boolean night = now.getHour() < 6 || now.getHour() >= 19;
        String icon = today.get(0).getAsString();
        double c = place.get("temp_c").getAsDouble();
        double feels = place.get("feelslike_c").getAsDouble();
        double dew = place.get("dewpoint_c").getAsDouble();
        double vis = place.get("visibility_km").getAsDouble();
        int kph = place.get("wind_kph").getAsInt();
        JsonObject obs = new JsonObject();
        JsonObject display = new JsonObject();
        display.addProperty("city", place.get("city").getAsString());
        display.addProperty("state_name", place.get("region").getAsString());
        display.addProperty("country", place.get("country").getAsString());
        display.addProperty("latitude", place.get("lat").getAsString());
        display.addProperty("longitude", place.get("lon").getAsString());
        obs.add("display_location", display);
        TimeZone tz = TimeZone.getTimeZone(now.getZone());
        obs.addProperty("local_tz_long", now.getZone().getId());
        obs.addProperty("local_tz_short", tz.getDisplayName(tz.inDaylightTime(java.util.Date.from(now.toInstant())),
                TimeZone.SHORT, Locale.US));
        obs.addProperty("local_epoch", String.valueOf(now.toEpochSecond()));
        obs.addProperty("weather", today.get(1).getAsString());
        obs.addProperty("temp_c", c);
        obs.addProperty("temp_f", f(c));
        obs.addProperty("relative_humidity", place.get("humidity").getAsInt() + "%");
        obs.addProperty("wind_kph", kph);
        obs.addProperty("wind_mph", Math.round(kph / 1.609 * 10) / 10.0);
        obs.addProperty("dewpoint_c", dew);
        obs.addProperty("dewpoint_f", f(dew));
        obs.addProperty("feelslike_c", String.valueOf(feels));
        obs.addProperty("feelslike_f", String.valueOf(f(feels)));
        obs.addProperty("visibility_km", String.valueOf(vis));
        obs.addProperty("visibility_mi", String.valueOf(Math.round(vis / 1.609 * 10) / 10.0));
        obs.addProperty("UV", String.valueOf(place.get("uv").getAsInt()));
        obs.addProperty("icon", icon);
        obs.addProperty("icon_url", "http://icons.weather-images.example/i/c/k/" + (night ? "nt_" : "") + icon + ".gif");
        return obs;
    }

    private static JsonArray hourly(JsonArray days, ZonedDateTime now) {
        JsonArray hours = new JsonArray();
        ZonedDateTime hour = now.withMinute(0).withSecond(0).withNano(0).plusHours(1);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            int dayIndex = (int) (hour.toLocalDate().toEpochDay() - now.toLocalDate().toEpochDay());
            JsonArray d = days.get(dayIndex % days.size()).getAsJsonArray();
            double high = d.get(2).getAsDouble(), low = d.get(3).getAsDouble();
            // warmest at 15:00, coldest at 03:00
            double c = low + (high - low) * (1 + Math.cos(Math.PI * (hour.getHour() - 15) / 12.0)) / 2;
            JsonObject h = new JsonObject();
            JsonObject time = new JsonObject();
            time.addProperty("epoch", String.valueOf(hour.toEpochSecond()));
            time.addProperty("hour", String.valueOf(hour.getHour()));
            h.add("FCTTIME", time);
            JsonObject temp = new JsonObject();
            temp.addProperty("metric", String.valueOf(Math.round(c)));
            temp.addProperty("english", String.valueOf(Math.round(f(c))));
            h.add("temp", temp);
            h.addProperty("condition", d.get(1).getAsString());
            h.addProperty("icon", d.get(0).getAsString());
            h.addProperty("humidity", String.valueOf(d.get(4).getAsInt()));
            JsonObject wind = new JsonObject();
            wind.addProperty("metric", String.valueOf(d.get(5).getAsInt()));
            wind.addProperty("english", String.valueOf(Math.round(d.get(5).getAsInt() / 1.609)));
            h.add("wspd", wind);
            hours.add(h);
        }
        return hours;
    }

    private static JsonObject temps(double c) {
        JsonObject t = new JsonObject();
        t.addProperty("celsius", String.valueOf(Math.round(c)));
        t.addProperty("fahrenheit", String.valueOf(Math.round(f(c))));
        return t;
    }

    private static double f(double c) {
        return Math.round((c * 9 / 5 + 32) * 10) / 10.0;
    }

    private static StubServers.Response error(String type, String description) {
        JsonObject err = new JsonObject();
        err.addProperty("type", type);
        err.addProperty("description", description);
        JsonObject response = new JsonObject();
        response.addProperty("version", "0.1");
        response.add("error", err);
        JsonObject out = new JsonObject();
        out.add("response", response);
        return StubServers.Response.json(out);
    }
}
