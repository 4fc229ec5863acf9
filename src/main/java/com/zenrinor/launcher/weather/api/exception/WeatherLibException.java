package com.zenrinor.launcher.weather.api.exception;

/**
 * The weather server answered, but with an error or with data that cannot be read.
 */
public class WeatherLibException extends Exception {

    public WeatherLibException(String message) {
        super(message);
    }

    public WeatherLibException(Throwable cause) {
        super(cause);
    }
}
