// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): sunrise
// and sunset, in seconds since the epoch.
package com.kwabenaberko.openweathermaplib.models.currentweather;

public class Sys {
    private long sunrise;
    private long sunset;

    public Sys() {
    }

    public Sys(long sunrise, long sunset) {
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }
}
