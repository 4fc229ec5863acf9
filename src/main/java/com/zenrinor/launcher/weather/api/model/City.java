/*
 * Holds a place's id, name and coordinates; a City is filled either through its setters and public
 * fields or by CityBuilder, whose build() copies each builder field into a new instance. The
 * builder starts its coordinates at the same -1000 as City, so a place built without geoCoord
 * still reads as having no position.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * A saved place. lat and lon are -1000 while the place has no known position.
 */
public class City {
    private String id;
    private String name;
    public double lat = -1000;
    public double lon = -1000;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class CityBuilder {
        private String id;
        private String name;
        private double lon = -1000;
        private double lat = -1000;

        public CityBuilder id(String id) {
            this.id = id;
            return this;
        }

        public CityBuilder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Longitude comes first, then latitude.
         */
        public CityBuilder geoCoord(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
            return this;
        }

        public City build() {
            City city = new City();
            city.id = id;
            city.name = name;
            city.lon = lon;
            city.lat = lat;
            return city;
        }
    }
}
