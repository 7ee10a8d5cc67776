// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): the main
// readings of the current weather, the temperature in the units asked.
package com.kwabenaberko.openweathermaplib.models.currentweather;

/**
 * Only the temperature; the library also holds humidity and pressure.
 */
public class Main {
    private Double temp;

    public Main() {
    }

    public Main(Double temp) {
        this.temp = temp;
    }

    public Double getTemp() {
        return temp;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }
}
