/*
 * Lets the user choose between a saved custom place and the device location for weather, and
 * previews the current weather. onResume reloads the saved place and its on/off status, builds a
 * weather provider, then applies the status. Each applied status is saved and pushed as a config
 * data item on the /info_config path. When the device location is needed but not permitted, the
 * permission screen is scheduled instead of a provider rebuild. Tapping the toggle row runs the
 * same path and shows a toast if no place is saved.
 */
package ch.belvavio.loop.config

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.DataSender
import ch.belvavio.core.MATRIC
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.core.weather.LocationProvider
import ch.belvavio.core.weather.OpenWeatherMapProvider
import ch.belvavio.loop.R
import ch.belvavio.loop.config.location.LocationSearchActivity
import ch.belvavio.loop.permission.LocationPermissionActivity
import com.google.android.gms.wearable.DataMap
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import kotlinx.android.synthetic.main.activity_weather_config.*

class WeatherConfigActivity : AppCompatActivity() {
    private var weatherUnit = MATRIC
    // True when weather uses the saved custom place instead of the device location; reloaded from
    // preferences in every onResume.
    private var isCustomPlaceOn = false
    private var placePrediction: PlacePrediction? = null
    private val TAG = this.javaClass.simpleName
    // Stays null when the custom place is on or location permission is missing, so the weather
    // provider gets no device location.
    private var locationProvider: LocationProvider? = null
    private lateinit var weatherProvider: OpenWeatherMapProvider
    private var isFirstOpen = false
    // Read once from the launching intent in onCreate, so every onResume of this instance forces
    // the custom place on.
    private var isRequestingCustomLocation = false

    companion object {
        const val key_is_requesting_custom_location = "is_requesting_custom_location"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_config)

        isFirstOpen = true

        isRequestingCustomLocation = intent.getBooleanExtra(key_is_requesting_custom_location, false)

        weatherUnit = PreferenceHelper.getWeatherUnit(this)

        // On returning from the search screen, onResume rereads the saved place and refreshes the
        // address.
        rlCustomLocation.setOnClickListener {
            startActivity(Intent(this, LocationSearchActivity::class.java))
        }

        // If no place is saved, the flipped flag is neither saved nor shown on the checkbox, and
        // onResume restores the stored status.
        rlUseCustom.setOnClickListener {
            isCustomPlaceOn = !isCustomPlaceOn
            updateCustomPlaceStatus(isCustomPlaceOn, true)
        }
    }

    private fun updateCustomPlaceView() {
        placePrediction = PreferenceHelper.getCustomPlace(this)

        tvAddress?.apply {
            text = placePrediction?.address ?: getString(R.string.info_none)
        }
    }

    // Applies isOn only when a place with coordinates exists; shouldShowToast is true only for the
    // user's tap, so the call from onResume stays silent.
    private fun updateCustomPlaceStatus(isOn: Boolean, shouldShowToast: Boolean = false) {
        if (!isCurrentCustomPlaceEmpty()) {
            PreferenceHelper.saveCustomPlaceStatus(this, isOn)
            isCustomPlaceOn = isOn
            cbCustomLoc?.apply {
                isChecked = isCustomPlaceOn
            }

            // Without a custom place the device location is needed
            if (!isCustomPlaceOn && !isLocationPermissionGranted()) {
                askLocationPermission()
            } else {
                initWeatherProvider()
            }
            // Sent on every applied status, whether or not the permission screen was scheduled.
            updateConfigDataItem(REQ_WEATHER)
        } else {
            if (shouldShowToast) {
                RepeatSafeToast.show(this, "Please set a custom location first")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(this)
        updateCustomPlaceView()
        initWeatherProvider()


        // With the request flag a saved place is turned on even if the stored status was off;
        // without a place this call does nothing.
        if (isRequestingCustomLocation) {
            updateCustomPlaceStatus(true)
        } else {
            updateCustomPlaceStatus(isCustomPlaceOn)
        }
    }

    // A place counts as empty when it is null or lacks either coordinate, e.g. a saved place with
    // a lat but a null lon.
    private fun isCurrentCustomPlaceEmpty(): Boolean {
        return placePrediction?.lat == null || placePrediction?.lon == null
    }

    // Both fine and coarse location must be granted; either one alone counts as not granted.
    private fun isLocationPermissionGranted(): Boolean {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    }

    // Set once the permission screen is launched and not cleared here, so at most one launch
    // happens per instance.
    private var askingLocationPermission = false
    private fun askLocationPermission() {
        // Each call posts its own launch 3 seconds later; the flag lets only the first one that
        // fires start the permission screen, which opens in a cleared new task.
        Handler().postDelayed({
            if (!askingLocationPermission) {
                startActivity(Intent(this, LocationPermissionActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                askingLocationPermission = true
            }
        }, 3000L)

    }

    // Packs the request code and the stored ensure flag into a DataMap and hands it to a
    // DataSender for the /info_config path.
    private fun updateConfigDataItem(reqCode: Int) {
        val putDataItemMap = DataMap()
        putDataItemMap.putInt("id", reqCode)
        putDataItemMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        val sender = DataSender("/info_config", putDataItemMap, applicationContext)
        sender.start()
    }

    // Replaces any earlier provider on each call; only the newest provider's listener updates the
    // icon, temperature and location views.
    private fun initWeatherProvider() {
        val application = this.application

        // The device location is used only when the custom place is off and permission is granted.
        locationProvider = if (isCustomPlaceOn) {
            null
        } else {
            if (isLocationPermissionGranted()) {
                LocationProvider(application)
            } else {
                null
            }
        }

        weatherProvider = OpenWeatherMapProvider(application, locationProvider)

        // Unit preference MATRIC means metric, and any other value means imperial, matching the
        // default of weatherUnit.
        weatherProvider.setUnits(
            if (PreferenceHelper.getWeatherUnit(application) != MATRIC) {
                "imperial"
            } else {
                "metric"
            }
        )

        weatherProvider.update()
        weatherProvider.setWeatherUpdateListener(object : OpenWeatherMapProvider.WeatherUpdateListener {
            override fun onWeatherUpdated(currentWeather: CurrentWeather) {
                weatherIcon.setImageResource(weatherProvider.iconId.getWeatherIcon())
                weatherInfo.text = weatherProvider.temperature
                locationInfo.text = weatherProvider.location
            }
        })
    }

    // Returns a drawable id for a condition code; codes outside the listed cases, such as 731, any
    // 4xx or anything above 850, fall through to clear.
    private fun Int.getWeatherIcon(): Int {
        // Maps a weather condition code to an icon:
        // 2xx - stormy
        // 3xx - foggy
        // 5xx - rainy
        // 6xx - snowy
        // 7xx - hazy, foggy for 701 and 741
        // 800 - clear
        // 801..850 - cloudy

        return when (this) {
            in 200..299 -> {
                R.drawable.stormy
            }
            in 300..399 -> {
                R.drawable.foggy
            }
            in 500..599 -> {
                R.drawable.rainy
            }
            in 600..699 -> {
                R.drawable.snowy
            }
            701 -> {
                R.drawable.foggy
            }
            711, 721, 763 -> {
                R.drawable.hazy
            }
            741 -> {
                R.drawable.foggy
            }
            751, 762, 771, 781 -> {
                R.drawable.hazy
            }
            800 -> {
                R.drawable.clear
            }
            in 801..850 -> {
                R.drawable.cloudy
            }
            else -> {
                R.drawable.clear
            }
        }
    }
}
