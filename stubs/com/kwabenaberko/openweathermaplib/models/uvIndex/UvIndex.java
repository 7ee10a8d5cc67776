// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): the UV
// index at a place.
package com.kwabenaberko.openweathermaplib.models.uvIndex;

public class UvIndex {
    private double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
