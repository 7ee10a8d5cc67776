// Stand-in for the OpenWeatherMap Android library (com.kwabenaberko.openweathermaplib): the
// weather service can't be had, so this answers from places.csv beside it (name, lat, lon,
// temperature in °C, condition id, UV index). The place nearest the coordinates wins; sunrise and
// sunset are those of the current day at the coordinates, in a zone taken from the longitude
// (one hour per 15 degrees). Answers arrive later on the main thread, like a reply.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.implementation.callbacks.UvIndexCallback;
import com.kwabenaberko.openweathermaplib.models.currentweather.Coord;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;
import com.kwabenaberko.openweathermaplib.models.currentweather.Main;
import com.kwabenaberko.openweathermaplib.models.currentweather.Sys;
import com.kwabenaberko.openweathermaplib.models.currentweather.Weather;
import com.kwabenaberko.openweathermaplib.models.uvIndex.UvIndex;

import org.shredzone.commons.suncalc.SunTimes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.util.Collections;

/**
 * Answers come from the bundled places.csv, read whole on the calling thread for each request, not
 * from the weather service; only the callback is posted later to the main thread.
 */
public class OpenWeatherMapHelper {
    private static final String PLACES = "/com/kwabenaberko/openweathermaplib/places.csv";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String units = "metric";

    /** "metric" (°C) or "imperial" (°F). */
    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByGeoCoordinates(double latitude, double longitude, CurrentWeatherCallback callback) {
        try {
            Place place = nearestPlace(latitude, longitude);
            CurrentWeather currentWeather = new CurrentWeather();
            currentWeather.setName(place.name);
            currentWeather.setCoord(new Coord(place.latitude, place.longitude));
            // The temperature is converted here from the file's Celsius, so 20 °C gives 68 °F; the
            // real library gets the asked units from the service.
            currentWeather.setMain(new Main("imperial".equals(units) ? place.celsius * 9 / 5 + 32 : place.celsius));
            currentWeather.setWeather(Collections.singletonList(new Weather(place.conditionId)));
            // Whole hours from longitude: 13.4° gives 0.89, rounded to +1 h; this zone sets which
            // date the sun times are for.
            ZoneOffset placeZone = ZoneOffset.ofTotalSeconds((int) Math.round(longitude / 15) * 3600);
            SunTimes sunTimes = SunTimes.compute().timezone(placeZone).today().at(latitude, longitude).fullCycle().execute();
            currentWeather.setSys(new Sys(sunTimes.getRise().toEpochSecond(), sunTimes.getSet().toEpochSecond()));
            mainHandler.post(() -> callback.onSuccess(currentWeather));
        } catch (IOException e) {
            mainHandler.post(() -> callback.onFailure(e));
        }
    }

    public void getUvIndexByGeoCoordinates(double latitude, double longitude, UvIndexCallback callback) {
        try {
            UvIndex uvIndex = new UvIndex();
            uvIndex.setValue(nearestPlace(latitude, longitude).uvIndex);
            mainHandler.post(() -> callback.onSuccess(uvIndex));
        } catch (IOException e) {
            mainHandler.post(() -> callback.onFailure(e));
        }
    }

    private static Place nearestPlace(double latitude, double longitude) throws IOException {
        InputStream stream = OpenWeatherMapHelper.class.getResourceAsStream(PLACES);
        if (stream == null) throw new IOException(PLACES + " not found");
        Place nearest = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            reader.readLine(); // header
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) continue;
                Place place = new Place(line.split(","), latitude, longitude);
                if (nearest == null || place.angle < nearest.angle) nearest = place;
            }
        }
        if (nearest == null) throw new IOException(PLACES + " holds no place");
        return nearest;
    }

    /** A row of places.csv, with its angular distance from the asked coordinates. */
    private static final class Place {
        final String name;
        final double latitude;
        final double longitude;
        final double celsius;
        final int conditionId;
        final double uvIndex;
        final double angle;

        Place(String[] columns, double fromLatitude, double fromLongitude) {
            name = columns[0];
            latitude = Double.parseDouble(columns[1]);
            longitude = Double.parseDouble(columns[2]);
            celsius = Double.parseDouble(columns[3]);
            conditionId = Integer.parseInt(columns[4]);
            uvIndex = Double.parseDouble(columns[5]);
            // Haversine central angle in radians: places 1° of longitude apart on the equator give
            // about 0.01745.
            double sinHalfLat = Math.sin(Math.toRadians(latitude - fromLatitude) / 2);
            double sinHalfLon = Math.sin(Math.toRadians(longitude - fromLongitude) / 2);
            angle = 2 * Math.asin(Math.sqrt(sinHalfLat * sinHalfLat
                    + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(fromLatitude)) * sinHalfLon * sinHalfLon));
        }
    }
}
