/*
 * Keeps forecast days in the order they are added.
 */
package com.zenrinor.launcher.weather.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily forecast, today first.
 */
public class WeatherForecast {
    private final List<DayForecast> forecast = new ArrayList<DayForecast>();

    public void addForecast(DayForecast day) {
        forecast.add(day);
    }

    /**
     * Returns the backing list itself, so changes to it change this forecast.
     */
    public List<DayForecast> getForecast() {
        return forecast;
    }

    public DayForecast getForecast(int day) {
        return forecast.get(day);
    }
}
