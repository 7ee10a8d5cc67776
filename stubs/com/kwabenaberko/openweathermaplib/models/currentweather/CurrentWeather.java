// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): the
// current weather at a place, as the app reads it and stores it with Gson.
package com.kwabenaberko.openweathermaplib.models.currentweather;

import java.util.List;

/**
 * The library's model also holds wind, clouds and more, which are absent here.
 */
public class CurrentWeather {
    private Coord coord;
    private List<Weather> weather;
    private Main main;
    private Sys sys;
    private String name;

    public Coord getCoord() {
        return coord;
    }

    public void setCoord(Coord coord) {
        this.coord = coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public void setWeather(List<Weather> weather) {
        this.weather = weather;
    }

    public Main getMain() {
        return main;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public Sys getSys() {
        return sys;
    }

    public void setSys(Sys sys) {
        this.sys = sys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
