// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): the
// coordinates of the place reported.
package com.kwabenaberko.openweathermaplib.models.currentweather;

public class Coord {
    private double lat;
    private double lon;

    public Coord() {
    }

    public Coord(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
