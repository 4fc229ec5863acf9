package com.zenrinor.launcher.weather.api;

/**
 * Settings sent with every weather request: the provider key, the unit system, how many forecast
 * days to ask for and the language code.
 */
public class WeatherConfig {
    public String ApiKey;
    public UNIT_SYSTEM unitSystem = UNIT_SYSTEM.M;
    public int numDays = 3;
    public String lang = "EN";

    /**
     * M is metric (°C, km/h, km), I is imperial (°F, mph, miles).
     */
    public enum UNIT_SYSTEM {
        M, I
    }
}
