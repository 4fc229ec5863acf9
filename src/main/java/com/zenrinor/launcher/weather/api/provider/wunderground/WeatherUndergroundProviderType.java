/*
 * Turns a coordinate and a WeatherConfig into one Weather Underground query, and turns the JSON
 * answer back into a CurrentWeather. getCurrentCondition first rejects a server error or a missing
 * observation, then fills the current Weather, then adds the daily forecast, the hourly forecast
 * and the alert text in that order. Every numeric field goes through number(), so a missing or
 * unreadable value becomes 0 instead of failing the read. Forecast dates are formatted in the
 * place's own time zone, taken from the observation.
 */
package com.zenrinor.launcher.weather.api.provider.wunderground;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.api.model.Weather;
import com.zenrinor.launcher.weather.api.model.WeatherForecast;
import com.zenrinor.launcher.weather.api.model.WeatherHourForecast;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Weather Underground provider: builds the request URL (conditions, daily forecast, hourly
 * forecast and alerts in one call) and reads its JSON answer into a CurrentWeather, in the unit
 * system of the config.
 */
public class WeatherUndergroundProviderType {
    /**
     * The API key is appended right after this base, so the key is the first path segment.
     */
    private static final String BASE_URL = "http://api.wunderground.com/api/";
    /** The provider marks a missing number with these. */
    private static final float NO_VALUE = 0f;

    /**
     * Example: key K, numDays 3, lang "en", lat 52.5 and lon 13.4 give BASE_URL +
     * "K/conditions/forecast/hourly/alerts/lang:EN/q/52.5,13.4.json"; the query puts latitude
     * before longitude, the reverse of WeatherRequest's constructor.
     */
    public String getQueryCurrentWeatherURL(WeatherConfig config, WeatherRequest request) {
        StringBuilder url = new StringBuilder(BASE_URL);
        url.append(config.ApiKey).append("/conditions/");
        // Any numDays above 3 asks for the ten-day forecast; for example, 5 fetches ten days and
        // readForecast later keeps five.
        url.append(config.numDays > 3 ? "forecast10day" : "forecast");
        url.append("/hourly/alerts/");
        if (!TextUtils.isEmpty(config.lang)) {
            // Uppercasing with Locale.US avoids locale-specific case rules such as Turkish; a null
            // or empty lang omits the segment.
            url.append("lang:").append(config.lang.toUpperCase(Locale.US)).append('/');
        }
        url.append("q/").append(request.lat).append(',').append(request.lon).append(".json");
        return url.toString();
    }

    /**
     * Reads the answer. An "error" object from the server, a missing current observation or JSON
     * that cannot be read throw WeatherLibException.
     */
    public CurrentWeather getCurrentCondition(String data, WeatherConfig config) throws WeatherLibException {
        // Only the imperial system switches to the _f, _mi and _mph fields; a null unitSystem also
        // reads as metric.
        boolean metric = config.unitSystem != WeatherConfig.UNIT_SYSTEM.I;
        try {
            JSONObject root = new JSONObject(data);
            JSONObject response = root.optJSONObject("response");
            // The server error is checked before the observation, so its type and description
            // reach the listener instead of a generic "no current observation".
            if (response != null && response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                throw new WeatherLibException(error.optString("type") + ": " + error.optString("description"));
            }
            JSONObject obs = root.optJSONObject("current_observation");
            if (obs == null) {
                throw new WeatherLibException("no current observation");
            }
            CurrentWeather result = new CurrentWeather();
            Weather weather = result.weather;
            JSONObject place = obs.optJSONObject("display_location");
            weather.location.setCity(place != null ? place.optString("city") : "");
            // With no local_tz_long key the device's zone is used, so forecast dates then follow
            // the device.
            weather.timeZone = obs.optString("local_tz_long", TimeZone.getDefault().getID());
            weather.timeZoneShort = obs.optString("local_tz_short");
            weather.temperature.setTemp(number(obs, metric ? "temp_c" : "temp_f"));
            Weather.Condition condition = weather.currentCondition;
            condition.setDescr(obs.optString("weather"));
            condition.setIcon(iconCode(obs));
            condition.setFeelsLike(number(obs, metric ? "feelslike_c" : "feelslike_f"));
            condition.setHumidity(number(obs, "relative_humidity"));
            condition.setUV(Math.max(0, number(obs, "UV")));
            // The mile flag is the inverse of metric, matching which visibility field was read.
            condition.setVisibility(number(obs, metric ? "visibility_km" : "visibility_mi"), !metric);
            condition.setDewPoint(number(obs, metric ? "dewpoint_c" : "dewpoint_f"));
            weather.wind.setSpeed(number(obs, metric ? "wind_kph" : "wind_mph"));

            TimeZone tz = TimeZone.getTimeZone(weather.timeZone);
            // A JSONException in any of these three reads fails the whole answer, even though the
            // current observation was already filled.
            weather.forecast = readForecast(root, metric, tz, config.numDays);
            weather.weatherHourForecast = readHourly(root, metric);
            result.alerts = readAlerts(root);
            return result;
        } catch (JSONException e) {
            throw new WeatherLibException(e);
        }
    }

    /**
     * A missing forecast, simpleforecast or forecastday yields an empty forecast, never null.
     */
    private WeatherForecast readForecast(JSONObject root, boolean metric, TimeZone tz, int numDays) throws JSONException {
        WeatherForecast forecast = new WeatherForecast();
        JSONObject f = root.optJSONObject("forecast");
        JSONObject simple = f != null ? f.optJSONObject("simpleforecast") : null;
        JSONArray days = simple != null ? simple.optJSONArray("forecastday") : null;
        if (days == null) {
            return forecast;
        }
        Locale locale = Locale.getDefault();
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", locale);
        java.text.DateFormat dateLong = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, locale);
        // The best pattern for the skeleton Md puts month and day in the locale's order, e.g.
        // "6/27" for US English.
        SimpleDateFormat dateShort = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "Md"), locale);
        // All three formatters use the place's zone, so an epoch near midnight lands on the
        // place's calendar day.
        weekday.setTimeZone(tz);
        dateLong.setTimeZone(tz);
        dateShort.setTimeZone(tz);
        // numDays caps the count: 3 with ten entries reads three, while 0 or a negative value
        // reads every entry.
        int count = numDays > 0 ? Math.min(numDays, days.length()) : days.length();
        for (int i = 0; i < count; i++) {
            JSONObject d = days.getJSONObject(i);
            DayForecast day = new DayForecast();
            JSONObject date = d.optJSONObject("date");
            day.timestamp = date != null ? date.optLong("epoch", 0L) : 0L;
            // The epoch is in seconds; a missing date gives 0 and is formatted as the epoch start.
            Date when = new Date(day.timestamp * 1000L);
            day.dailyDate.weekday = weekday.format(when);
            day.dailyDate.date_long = dateLong.format(when);
            day.dailyDate.date_short = dateShort.format(when);
            day.forecastTemp.max = number(d.optJSONObject("high"), metric ? "celsius" : "fahrenheit");
            day.forecastTemp.min = number(d.optJSONObject("low"), metric ? "celsius" : "fahrenheit");
            day.weather.currentCondition.setDescr(d.optString("conditions"));
            day.weather.currentCondition.setIcon(d.optString("icon"));
            day.weather.currentCondition.setHumidity(number(d, "avehumidity"));
            day.weather.wind.setSpeed(number(d.optJSONObject("avewind"), metric ? "kph" : "mph"));
            forecast.addForecast(day);
        }
        return forecast;
    }

    private WeatherHourForecast readHourly(JSONObject root, boolean metric) throws JSONException {
        WeatherHourForecast hourly = new WeatherHourForecast();
        JSONArray hours = root.optJSONArray("hourly_forecast");
        if (hours == null) {
            return hourly;
        }
        // Unlike the daily forecast, every hourly entry is read; numDays does not limit it.
        for (int i = 0; i < hours.length(); i++) {
            JSONObject h = hours.getJSONObject(i);
            Weather weather = new Weather();
            weather.temperature.setTemp(number(h.optJSONObject("temp"), metric ? "metric" : "english"));
            weather.currentCondition.setDescr(h.optString("condition"));
            weather.currentCondition.setIcon(h.optString("icon"));
            weather.currentCondition.setHumidity(number(h, "humidity"));
            weather.wind.setSpeed(number(h.optJSONObject("wspd"), metric ? "metric" : "english"));
            JSONObject time = h.optJSONObject("FCTTIME");
            // addHour appends to both lists together, so timestamps.get(i) belongs to
            // hours.get(i); a missing FCTTIME gives 0.
            hourly.addHour(time != null ? time.optLong("epoch", 0L) : 0L, weather);
        }
        return hourly;
    }

    /** The descriptions of all alerts, one a line; null when there is none. */
    private String readAlerts(JSONObject root) throws JSONException {
        JSONArray alerts = root.optJSONArray("alerts");
        if (alerts == null || alerts.length() == 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            String line = alert.optString("description");
            if (TextUtils.isEmpty(line)) {
                line = alert.optString("message").trim();
            }
            if (!TextUtils.isEmpty(line)) {
                // The newline goes only between kept lines, so there is no trailing separator and
                // skipped alerts leave no blank line.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        return text.length() > 0 ? text.toString() : null;
    }

    /**
     * The day or night code: the provider gives the night form ("nt_clear") only in the name of the
     * icon_url picture, so that name wins over "icon".
     */
    private static String iconCode(JSONObject obs) {
        String url = obs.optString("icon_url");
        if (!TextUtils.isEmpty(url)) {
            // With no slash, lastIndexOf gives -1 and the whole string is used; e.g. an icon_url
            // ending in "/nt_clear.gif" gives "nt_clear".
            String name = url.substring(url.lastIndexOf('/') + 1);
            int dot = name.indexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            // A url ending in a slash leaves an empty name, which falls through to the plain icon
            // field.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return obs.optString("icon");
    }

    /**
     * The provider sends numbers as JSON numbers or as strings ("21", "65%", "NA", "-9999");
     * anything that is not a number reads as 0.
     */
    private static float number(JSONObject obj, String key) {
        if (obj == null) {
            return NO_VALUE;
        }
        Object value = obj.opt(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            // Examples: "65%" reads 65, "-9999" is at or below -999 and reads 0, and "NA" fails to
            // parse and reads 0.
            String s = ((String) value).replace("%", "").trim();
            try {
                float f = Float.parseFloat(s);
                return f <= -999f ? NO_VALUE : f;
            } catch (NumberFormatException e) {
                return NO_VALUE;
            }
        }
        return NO_VALUE;
    }
}
