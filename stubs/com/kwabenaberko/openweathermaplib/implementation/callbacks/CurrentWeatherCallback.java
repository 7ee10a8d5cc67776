// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): receives
// the current weather. A request reports through exactly one of these two methods.
package com.kwabenaberko.openweathermaplib.implementation.callbacks;

import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

public interface CurrentWeatherCallback {
    void onSuccess(CurrentWeather currentWeather);

    void onFailure(Throwable throwable);
}
