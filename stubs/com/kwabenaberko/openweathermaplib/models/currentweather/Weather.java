// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): a weather
// condition, by its OpenWeatherMap condition id (800 clear sky, 5xx rain, 6xx snow, ...).
package com.kwabenaberko.openweathermaplib.models.currentweather;

/**
 * Only the id; the library also holds main, description and icon.
 */
public class Weather {
    private int id;

    public Weather() {
    }

    public Weather(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
