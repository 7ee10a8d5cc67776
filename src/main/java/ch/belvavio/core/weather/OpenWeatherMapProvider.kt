/*
 * Fetches current weather and the UV index for one coordinate pair from OpenWeatherMap and keeps
 * the place name, temperature text and condition id for display. update() first resolves
 * coordinates through getCoordinates, then sends two independent asynchronous requests through the
 * shared helper. Each success stores its JSON response in the preferences. Only the weather
 * success also updates the exposed fields and then notifies the listener. Nothing is retried on
 * failure, and the fields keep their previous values.
 */
package ch.belvavio.core.weather

import android.app.Application
import android.util.Log
import ch.belvavio.core.PreferenceHelper
import com.google.gson.Gson
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback
import com.kwabenaberko.openweathermaplib.implementation.callbacks.UvIndexCallback
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import com.kwabenaberko.openweathermaplib.models.uvIndex.UvIndex
import kotlin.math.roundToInt

/**
 * Weather from OpenWeatherMap for the custom place, the device location or the last stored
 * coordinates, in that order. Results arrive later; the listener is told of each current weather.
 */
class OpenWeatherMapProvider(private val application: Application,
                             private val locationProvider: LocationProvider?) : WeatherProvider {

    private val TAG = javaClass.simpleName
    /**
     * One helper serves every request, so a units value set on it stays in force for all later
     * calls to update.
     */
    private val helper = OpenWeatherMapHelper()
    private var listener: WeatherUpdateListener? = null

    /**
     * These stay empty, or 0 for iconId, until the first successful weather response, and only
     * that callback writes them.
     */
    override var location: String = ""
        private set
    override var temperature: String = ""
        private set
    override var iconId: Int = 0
        private set

    /**
     * "metric" or "imperial"; applies to the following updates.
     */
    fun setUnits(units: String) {
        helper.setUnits(units)
    }

    fun setWeatherUpdateListener(listener: WeatherUpdateListener) {
        this.listener = listener
    }

    fun update() {
        val (lat, lon) = getCoordinates()

        helper.getCurrentWeatherByGeoCoordinates(lat, lon, object : CurrentWeatherCallback {
            override fun onSuccess(currentWeather: CurrentWeather) {
                // The raw response is stored as JSON before the fields change, so it is kept even
                // if a later step in this callback throws.
                PreferenceHelper.saveWeather(application, Gson().toJson(currentWeather))
                // The first condition in the response decides the icon.
                iconId = currentWeather.weather[0].id
                // roundToInt rounds to the nearest whole number, with halves going up: 21.5 gives
                // "22°" and -0.5 gives "0°". The unit is whatever was last passed to setUnits.
                temperature = "${currentWeather.main.temp.roundToInt()}°"
                location = currentWeather.name
                // The listener is called after all three fields are set, so it can read them from
                // this provider.
                listener?.onWeatherUpdated(currentWeather)
            }

            override fun onFailure(throwable: Throwable) {
                Log.e(TAG, "Current weather failed for $lat, $lon", throwable)
            }
        })

        // The UV request does not wait for the weather request and may finish before or after it.
        // Its result is only stored in the preferences and is not exposed here.
        helper.getUvIndexByGeoCoordinates(lat, lon, object : UvIndexCallback {
            override fun onSuccess(uvIndex: UvIndex) {
                PreferenceHelper.saveUvIndexResponse(application, Gson().toJson(uvIndex))
            }

            override fun onFailure(throwable: Throwable) {
                Log.e(TAG, "UV index failed for $lat, $lon", throwable)
            }
        })
    }

    /**
     * The custom place when it is on and has coordinates, else the device location (stored for
     * later), else the stored coordinates.
     */
    private fun getCoordinates(): Pair<Double, Double> {
        if (PreferenceHelper.getCustomPlaceStatus(application)) {
            val place = PreferenceHelper.getCustomPlace(application)
            val lat = place.lat
            val lon = place.lon
            // A custom place that is switched on but has no coordinates falls through to the
            // device location.
            if (lat != null && lon != null) {
                return Pair(lat, lon)
            }
        }
        val deviceLocation = locationProvider?.location
        if (deviceLocation != null) {
            // Coordinates are stored as Float, so they lose precision. The last fallback below
            // reads these stored values back.
            PreferenceHelper.saveLatitude(application, deviceLocation.latitude.toFloat())
            PreferenceHelper.saveLongitude(application, deviceLocation.longitude.toFloat())
            return Pair(deviceLocation.latitude, deviceLocation.longitude)
        }
        return Pair(PreferenceHelper.getLatitude(application).toDouble(),
                PreferenceHelper.getLongitude(application).toDouble())
    }

    interface WeatherUpdateListener {
        fun onWeatherUpdated(currentWeather: CurrentWeather)
    }
}
