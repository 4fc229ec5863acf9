package com.zenrinor.launcher.weather.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The hourly forecast, nearest hour first. Each hour is kept as a Weather (condition, temperature,
 * humidity, wind) with its start time in seconds since the epoch.
 */
public class WeatherHourForecast {
    public final List<Long> timestamps = new ArrayList<Long>();
    public final List<Weather> hours = new ArrayList<Weather>();

    public void addHour(long timestamp, Weather weather) {
        timestamps.add(timestamp);
        hours.add(weather);
    }
}
