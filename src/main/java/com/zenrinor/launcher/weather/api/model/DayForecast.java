package com.zenrinor.launcher.weather.api.model;

/**
 * One forecast day. timestamp is in seconds since the epoch; dailyDate holds the day already
 * formatted for the user's locale in the place's time zone.
 */
public class DayForecast {
    public Weather weather = new Weather();
    public ForecastTemp forecastTemp = new ForecastTemp();
    public long timestamp;
    public DailyDate dailyDate = new DailyDate();

    public static class ForecastTemp {
        public float min;
        public float max;
    }

    public static class DailyDate {
        /** Short weekday name, e.g. "Mon". */
        public String weekday;
        /** e.g. "June 27, 2016". */
        public String date_long;
        /** e.g. "6/27". */
        public String date_short;
    }
}
