package com.zenrinor.launcher.weather.api.model;

/**
 * The answer to one request: the current weather (with its forecasts) and the text of any weather
 * alerts for the place, null when there are none.
 */
public class CurrentWeather {
    public Weather weather = new Weather();
    public String alerts;
}
