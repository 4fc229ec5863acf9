package com.zenrinor.launcher.weather.api.request;

/**
 * The place to ask weather for, by coordinates (longitude first).
 */
public class WeatherRequest {
    public final double lon;
    public final double lat;

    public WeatherRequest(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }
}
