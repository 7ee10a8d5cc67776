/*
 * Draws a weather block for premium users: a condition icon with the temperature and a shortened
 * place name beside it, above and left of the face centre. Data comes from an
 * OpenWeatherMapProvider that initWeatherProvider creates only once a custom place is set or both
 * location permissions are granted. Until then the lateinit provider stays unset, and callers
 * guard with ::weatherProvider.isInitialized. onDraw and onTimeTick call updateWeather at most
 * once an hour, and onDraw reloads the icon bitmap when the provider's icon id changes, picking
 * day or night art from stored sunrise and sunset times. Without permission, a permission screen
 * is launched after a delay, and onLocationPermissionUpdated retries the setup.
 */
package ch.belvavio.loop.painter.component

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import androidx.annotation.DrawableRes

import ch.belvavio.core.MATRIC
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.weather.LocationProvider
import ch.belvavio.core.weather.OpenWeatherMapProvider
import ch.belvavio.core.weather.WeatherProvider
import ch.belvavio.loop.R
import ch.belvavio.loop.config.CustomLocationWarning
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.permission.LocationPermissionActivity
import ch.belvavio.loop.utility.BitmapResizer
import ch.belvavio.loop.utility.scaleFactor

import java.util.Date

/**
 * sfx is passed to BitmapResizer and to every icon scaling call; width and height are halved
 * before they reach IPainter.
 */
class WeatherPainter(private val appContext: Application,
                     private val sfx: Float, width: Float, height: Float) : IPainter(appContext, width / 2, height / 2) {

    private val TAG = javaClass.simpleName

    private lateinit var weatherProvider: OpenWeatherMapProvider
    /**
     * One hour in milliseconds, shared by the in-memory check in onDraw and the persisted check in
     * onTimeTick.
     */
    private var UPDATE_INTERVAL = 3600000
    /**
     * Starts at zero, so the first onDraw always triggers updateWeather.
     */
    private var lastUpdated: Long = 0

    private val bitmapResizer: BitmapResizer

    /**
     * Replaced by initWeatherIcon whenever the provider's icon id or the ambient state changes.
     */
    private var weatherIcon: Bitmap
    /**
     * Icon id the current bitmap was built for; onDraw compares it with the provider's iconId so
     * the bitmap is reloaded only when the id differs.
     */
    private var currentWeatherId = -1
    private var weatherUnit = PreferenceHelper.getWeatherUnit(appContext)

    /**
     * Stays null when a custom place is used, because the provider then does not need device
     * location.
     */
    private var locationProvider: LocationProvider? = null
    private val robotoLight: Typeface = Typeface.createFromAsset(appContext.assets, "roboto_light.ttf")
    private val robotoBold: Typeface = Typeface.createFromAsset(appContext.assets, "roboto_bold.ttf")

    private var backgroundTheme = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))

    private val smallScreenFactor: Float
    private val iconRect: RectF
    private val weatherPaint: Paint
    private val locationPaint: Paint
    private val iconPaint: Paint

    /**
     * Set once the permission screen has been launched; together with locationPermissionAskingTime
     * it decides whether onDraw asks again.
     */
    private var askingLocationPermission = false
    private var locationPermissionAskingTime: Long = 0
    /**
     * Ensures the custom location warning is launched at most once per painter.
     */
    private var requestedCustomLocation = false
    private var isCustomPlaceOn = false

    init {
        bitmapResizer = BitmapResizer(appContext.resources, sfx)
        // Placeholder clear-sky bitmap shown until initWeatherIcon runs.
        weatherIcon = bitmapResizer.getScaledBitmapFromRes(R.drawable.clear, sfx)

        // Either creates the provider now or schedules the permission screen; the paints below do
        // not depend on the outcome.
        initiateProvider()

        // Small screens get larger text and a reduced screen factor
        if (width / 2 <= 170) {
            // For example, a 340-pixel-wide face gives width / 2 = 170, which takes this branch
            // and raises textScale to 1.4.
            smallScreenFactor = 0.8f
            textScale = 1.4f
        } else {
            smallScreenFactor = 1f
        }

        // The icon box is 120 by 90 units of scaleFactor, running from 130 to 10 left of centre
        // and from 165 to 75 above it; the text baselines at cy - 130 and cy - 95 fall inside that
        // vertical band.
        val left = cx - 130 * scaleFactor
        val top = cy - 165 * scaleFactor
        val right = cx - 10 * scaleFactor
        val bottom = cy - 75 * scaleFactor

        iconRect = RectF(left, top, right, bottom)

        weatherPaint = Paint().apply {
            isAntiAlias = true
            color = app.getColor(backgroundTheme.dateColor)
            // On small screens this is 14 × 1.4 = 19.6; locationPaint below uses 13 × 1.4 = 18.2.
            textSize = 14 * 1 * textScale
            typeface = robotoBold
        }

        locationPaint = Paint().apply {
            isAntiAlias = true
            color = app.getColor(backgroundTheme.dateColor)
            textSize = 13 * 1 * textScale
            typeface = robotoLight
        }

        iconPaint = Paint().apply {
            isFilterBitmap = true
            color = Color.BLACK
        }
    }

    /**
     * Called at construction and again from onLocationPermissionUpdated; a custom place makes
     * location permission unnecessary.
     */
    private fun initiateProvider() {
        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(appContext)
        if (isCustomPlaceOn || isLocationPermissionGranted()) {
            initWeatherProvider()
        } else {
            askLocationPermission()
        }
    }

    /**
     * The icon is chosen again because getDayIcon and getNightIcon return the a_ variants when
     * mAmbient is set; text turns white in ambient and returns to the theme colour otherwise.
     */
    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)

        if (::weatherProvider.isInitialized) {
            initWeatherIcon()
        }
        if (isAmbient) {
            weatherPaint.color = Color.WHITE
            locationPaint.color = Color.WHITE
        } else {
            weatherPaint.color = app.getColor(backgroundTheme.dateColor)
            locationPaint.color = app.getColor(backgroundTheme.dateColor)
        }
    }

    override fun drawAmbient(canvas: Canvas) {
        // Weather is drawn in ambient only when the stored ambient mode equals 8424; any other
        // value leaves the block blank.
        if (PreferenceHelper.getAmbientMode(app) == 8424) {
            drawAmbientWeather(canvas)
        }
    }

    private fun drawAmbientWeather(canvas: Canvas) {
        // Nothing is drawn until a provider exists and premium status is set, so free users never
        // see the block even with permission granted.
        if (::weatherProvider.isInitialized && PreferenceHelper.getPremiumStatus(app)) {
            canvas.drawBitmap(weatherIcon, null, iconRect, iconPaint)
            canvas.drawText(weatherProvider.temperature, cx - 20, cy - 130 * scaleFactor, weatherPaint)
            canvas.drawText(getShortTextLocation(weatherProvider), cx - 20, cy - 95 * scaleFactor, locationPaint)
        }
    }

    override fun drawNormal(canvas: Canvas) {
        if (::weatherProvider.isInitialized && PreferenceHelper.getPremiumStatus(app)) {
            canvas.drawBitmap(weatherIcon, null, iconRect, iconPaint)
            canvas.drawText(weatherProvider.temperature, cx - 20, cy - 130 * scaleFactor, weatherPaint)
            canvas.drawText(getShortTextLocation(weatherProvider), cx - 20, cy - 95 * scaleFactor, locationPaint)
        }
    }

    /**
     * Names of up to 10 characters are kept; a longer one keeps its first 8 characters plus "..",
     * so "Amsterdam-Noord" becomes "Amsterda..".
     */
    private fun getShortTextLocation(weatherProvider: WeatherProvider): String {
        return when {
            weatherProvider.location.length <= 10 -> weatherProvider.location
            else -> {
                val initial = weatherProvider.location.substring(0, 8)
                "$initial.."
            }
        }
    }

    /**
     * Three outcomes: no custom place with permission builds a LocationProvider; no custom place
     * without permission returns and leaves weatherProvider unset; a custom place uses a null
     * LocationProvider.
     */
    private fun initWeatherProvider() {
        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(appContext)
        if (!isCustomPlaceOn && isLocationPermissionGranted()) {
            locationProvider = LocationProvider(app)
        } else if (!isCustomPlaceOn) {
            return
        } else {
            locationProvider = null
        }
        weatherProvider = OpenWeatherMapProvider(app, locationProvider)
        // A unit value of MATRIC selects metric; any other value selects imperial.
        weatherProvider.setUnits(if (PreferenceHelper.getWeatherUnit(appContext) == MATRIC) "metric" else "imperial")
    }

    /**
     * Uses the time saved in preferences, so the hourly limit still holds after the painter is
     * recreated; the new time is saved before updateWeather runs.
     */
    fun onTimeTick() {
        Log.i(TAG, "On time tick")
        if (System.currentTimeMillis() - PreferenceHelper.getLastHourlyUpdatedTime(appContext) >= UPDATE_INTERVAL) {
            PreferenceHelper.saveLastHourlyUpdatedTime(appContext, System.currentTimeMillis())
            updateWeather()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Uses the in-memory lastUpdated, so this runs once per painter instance an hour,
        // independently of onTimeTick.
        if (now - lastUpdated >= UPDATE_INTERVAL) {
            lastUpdated = now
            updateWeather()
        }
        // Comparing ids keeps the bitmap from being decoded again on every frame.
        if (::weatherProvider.isInitialized && currentWeatherId != weatherProvider.iconId) {
            initWeatherIcon()
        }
        // Ask again if there is still no provider some time after asking for location permission
        if (!::weatherProvider.isInitialized && now - locationPermissionAskingTime >= 6000 && askingLocationPermission) {
            askLocationPermission()
        }
    }

    private fun initWeatherIcon() {
        val weatherId = weatherProvider.iconId
        val weatherData = PreferenceHelper.getWeatherData(app)
        val currentTime = Date(System.currentTimeMillis())
        // Sunrise and sunset are stored in seconds and multiplied by 1000 to make milliseconds for
        // Date; with no sys data both stay null and the day icon is used.
        val sunRise = if (weatherData.sys != null) Date(weatherData.sys!!.sunrise * 1000) else null
        val sunSet = if (weatherData.sys != null) Date(weatherData.sys!!.sunset * 1000) else null

        var nightModeIcon = false
        // Night art is used only for device location and only before sunrise or after sunset; a
        // custom place always gets day art.
        if (!PreferenceHelper.getCustomPlaceStatus(app) && ::weatherProvider.isInitialized && sunRise != null && sunSet != null
                && (currentTime.before(sunRise) || currentTime.after(sunSet))) {
            nightModeIcon = true
        }
        weatherIcon = bitmapResizer.getScaledBitmapFromRes(if (nightModeIcon) getNightIcon(weatherId) else getDayIcon(weatherId), sfx)
        // Recording the id stops onDraw from calling this again until the provider reports a
        // different one.
        currentWeatherId = weatherId
    }

    /**
     * Get a night weather icon resId
     * @param weatherId int
     * @return int
     */
    @DrawableRes
    private fun getNightIcon(weatherId: Int): Int {
        //Based on Weather codes from openweathermap.org
        return when {
            // Codes are matched in order, with ranges for whole groups and exact values for single
            // conditions; anything unmatched, such as 731 or 900, falls to the clear-night art,
            // while 803 lands in the 801–850 cloud range.
            200 <= weatherId && 299 >= weatherId -> if (mAmbient) R.drawable.a_stormy else R.drawable.stormy // Thunderstorm
            300 <= weatherId && 399 >= weatherId -> if (mAmbient) R.drawable.a_foggy_night else R.drawable.foggy_night // Drizzle
            500 <= weatherId && 599 >= weatherId -> if (mAmbient) R.drawable.a_rainy else R.drawable.rainy // Rain
            600 <= weatherId && 699 >= weatherId -> if (mAmbient) R.drawable.a_snowy else R.drawable.snowy // Snow
            weatherId == 701 -> if (mAmbient) R.drawable.a_foggy_night else R.drawable.foggy_night // Mist
            weatherId == 711 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Smoke
            weatherId == 721 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Haze
            weatherId == 763 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Ash
            weatherId == 741 -> if (mAmbient) R.drawable.a_foggy_night else R.drawable.foggy_night  // Fog
            weatherId == 751 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Sand
            weatherId == 762 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Volcanic Ash
            weatherId == 771 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Squalls
            weatherId == 781 -> if (mAmbient) R.drawable.a_hazy_night else R.drawable.hazy_night // Tornado
            weatherId == 800 -> if (mAmbient) R.drawable.a_clear_night else R.drawable.clear_night // Clear
            801 <= weatherId && 850 >= weatherId -> if (mAmbient) R.drawable.a_cloudy else R.drawable.cloudy // Clouds
            else -> if (mAmbient) R.drawable.a_clear_night else R.drawable.clear_night
        }
    }

    /**
     * Get a day weather icon resId
     * @param weatherId int
     * @return int
     */
    @DrawableRes
    private fun getDayIcon(weatherId: Int): Int {
        //Based on Weather codes from openweathermap.org
        return when {
            // Same code ranges as getNightIcon, but drizzle, mist and fog use foggy, the haze
            // group uses hazy, and 800 and unmatched codes use clear.
            200 <= weatherId && 299 >= weatherId -> if (mAmbient) R.drawable.a_stormy else R.drawable.stormy // Thunderstorm
            300 <= weatherId && 399 >= weatherId -> if (mAmbient) R.drawable.a_foggy else R.drawable.foggy // Drizzle
            500 <= weatherId && 599 >= weatherId -> if (mAmbient) R.drawable.a_rainy else R.drawable.rainy // Rain
            600 <= weatherId && 699 >= weatherId -> if (mAmbient) R.drawable.a_snowy else R.drawable.snowy // Snow
            weatherId == 701 -> if (mAmbient) R.drawable.a_foggy else R.drawable.foggy // Mist
            weatherId == 711 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Smoke
            weatherId == 721 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Haze
            weatherId == 763 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Ash
            weatherId == 741 -> if (mAmbient) R.drawable.a_foggy else R.drawable.foggy  // Fog
            weatherId == 751 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Sand
            weatherId == 762 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Volcanic Ash
            weatherId == 771 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Squalls
            weatherId == 781 -> if (mAmbient) R.drawable.a_hazy else R.drawable.hazy // Tornado
            weatherId == 800 -> if (mAmbient) R.drawable.a_clear else R.drawable.clear // Clear
            801 <= weatherId && 850 >= weatherId -> if (mAmbient) R.drawable.a_cloudy else R.drawable.cloudy // Clouds
            else -> if (mAmbient) R.drawable.a_clear else R.drawable.clear
        }
    }

    /**
     * The unit preference is read again on every call, so a changed setting applies at the next
     * refresh; with no provider yet, this attempts to create one instead of updating.
     */
    fun updateWeather() {
        weatherUnit = PreferenceHelper.getWeatherUnit(app)
        if (::weatherProvider.isInitialized) {
            weatherProvider.setUnits(if (weatherUnit == MATRIC) "metric" else "imperial")
            weatherProvider.update()
        } else {
            initWeatherProvider()
        }
    }

    private fun askLocationPermission() {
        val isPremium = PreferenceHelper.getPremiumStatus(app)
        // The launch waits 3 seconds; premium status is read when askLocationPermission is called,
        // not when the delayed block runs.
        Handler().postDelayed({
            // The first run opens the permission screen and records the time, and later runs,
            // which onDraw triggers after 6 seconds without a provider, can open the custom
            // location warning once.
            if (!askingLocationPermission) {
                appContext.startActivity(Intent(appContext, LocationPermissionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                locationPermissionAskingTime = now
                askingLocationPermission = true
            } else if (!requestedCustomLocation && isPremium) {
                appContext.startActivity(Intent(appContext, CustomLocationWarning::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                requestedCustomLocation = true
            }
        }, 3000)
    }

    /**
     * Both fine and coarse location must be granted; either alone counts as not granted.
     */
    private fun isLocationPermissionGranted(): Boolean {
        return app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reruns the same check as construction, so a newly granted permission or custom place creates
     * the provider.
     */
    fun onLocationPermissionUpdated() {
        initiateProvider()
    }

    /**
     * The colour is taken from the theme id saved in preferences, and the ambient white is
     * overwritten until the next updateAmbient.
     */
    override fun onThemeChanged(themeId: Int) {
        backgroundTheme = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))
        weatherPaint.color = app.getColor(backgroundTheme.dateColor)
        locationPaint.color = app.getColor(backgroundTheme.dateColor)
    }
}
