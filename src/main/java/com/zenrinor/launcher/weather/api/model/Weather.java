package com.zenrinor.launcher.weather.api.model;

/**
 * Weather at one place and time: the current observation, or one forecast day. Only a current
 * observation carries the place, its time zone and the forecasts.
 */
public class Weather {
    public Location location = new Location();
    public Condition currentCondition = new Condition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    public WeatherForecast forecast;
    public WeatherHourForecast weatherHourForecast;
    /** Olson id, e.g. "Europe/Berlin". */
    public String timeZone;
    /** Short zone name, e.g. "CEST". */
    public String timeZoneShort;

    public static class Location {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Icon is the provider's condition code, with an "nt_" prefix at night. Humidity is in percent;
     * feels-like and dew point in the configured temperature unit; visibility in miles when
     * getVisibilityUnitIsMile() is true, else in km.
     */
    public static class Condition {
        private String icon;
        private String descr;
        private float feelsLike;
        private float humidity;
        private float uv;
        private float visibility;
        private boolean visibilityUnitIsMile;
        private float dewPoint;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public float getFeelsLike() {
            return feelsLike;
        }

        public void setFeelsLike(float feelsLike) {
            this.feelsLike = feelsLike;
        }

        public float getHumidity() {
            return humidity;
        }

        public void setHumidity(float humidity) {
            this.humidity = humidity;
        }

        public float getUV() {
            return uv;
        }

        public void setUV(float uv) {
            this.uv = uv;
        }

        public float getVisibility() {
            return visibility;
        }

        public void setVisibility(float visibility, boolean unitIsMile) {
            this.visibility = visibility;
            this.visibilityUnitIsMile = unitIsMile;
        }

        public boolean getVisibilityUnitIsMile() {
            return visibilityUnitIsMile;
        }

        public float getDewPoint() {
            return dewPoint;
        }

        public void setDewPoint(float dewPoint) {
            this.dewPoint = dewPoint;
        }
    }

    public static class Temperature {
        private float temp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }
    }

    /** Speed in km/h (metric) or mph (imperial). */
    public static class Wind {
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
